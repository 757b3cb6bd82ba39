/*
 * Displays one image full screen. Callers build the launch Intent with getStartIntent, and
 * onCreate reads the URL back from the same extra key. It then hands the URL to the shared
 * PausableImageLoader, passing a ViewVisibilityListener that wraps the progress view. The action
 * bar is hidden so the image fills the screen.
 */
package com.minedor.tvnet.activity.movieinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.image.loader.ViewVisibilityListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseActivity;

public class FullScreenImageActivity extends BaseActivity {

    private static final String TAG = FullScreenImageActivity.class.getName();
    /**
     * Prefixing the key with the class name keeps it from clashing with other extras on the same
     * Intent.
     */
    private static final String IMAGE_URL_EXTRA = TAG + "+IMAGE_URL";

    public static Intent getStartIntent(Context context, String imageUrl)
    {
        return new Intent(context, FullScreenImageActivity.class).putExtra(IMAGE_URL_EXTRA, imageUrl);
    }

    @Override
    protected String getScreenName()
    {
        return "Movie Large Image";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // onPreCreate runs before super.onCreate and onContentReady after the layout is set,
        // bracketing the base activity's setup.
        onPreCreate();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.movie_image_activity);
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, hence the check.
        if (supportActionBar != null)
        {
            supportActionBar.hide();
        }
        onContentReady();
        // Assumes the activity was launched through getStartIntent; without any extras, getExtras
        // returns null and this line throws.
        String imageUrl = getIntent().getExtras().getString(IMAGE_URL_EXTRA);
        ImageView imageView = (ImageView) findViewById(R.id.movie_image_giv);
        PausableImageLoader.getInstance()
                .displayImage(imageUrl, imageView, new ViewVisibilityListener(findViewById
                        (R.id.movie_image_pb)));
    }
}
