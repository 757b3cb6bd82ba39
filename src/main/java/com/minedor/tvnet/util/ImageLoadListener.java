/*
 * Ties one progress view to an image load. The view becomes visible when loading starts and turns
 * INVISIBLE on failure, completion or cancellation, so it keeps its space in the layout.
 */
package com.minedor.tvnet.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the given progress bar while an image loads and hides it when loading ends.
 */
public class ImageLoadListener extends SimpleImageLoadingListener {

    /**
     * The view that is shown and hidden; it is separate from the image view passed to the
     * callbacks, which is ignored.
     */
    private final View progressBar;

    public ImageLoadListener(View progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        progressBar.setVisibility(View.INVISIBLE);
    }
}
