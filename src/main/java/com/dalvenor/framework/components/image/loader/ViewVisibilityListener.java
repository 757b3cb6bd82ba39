/*
 * Shows an indicator view while an image loads and hides it once loading completes, fails or is
 * cancelled; the image URI and the target view are ignored.
 */
package com.dalvenor.framework.components.image.loader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ViewVisibilityListener implements ImageLoadingListener {
    private View indicator;

    public ViewVisibilityListener(View indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onLoadingStarted(final String imageUri, final View view) {
        indicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
        // INVISIBLE rather than GONE keeps the indicator's layout space, so the surrounding views
        // do not shift.
        indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingCancelled(final String imageUri, final View view) {
        indicator.setVisibility(View.INVISIBLE);
    }
}
