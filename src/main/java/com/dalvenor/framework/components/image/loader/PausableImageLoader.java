/*
 * A single shared ImageLoader that, while paused, holds back display requests whose image is not
 * already in the memory cache, keeping only the newest request for each view. Cached images still
 * display at once, and any display that goes through clears the held request for its view.
 * resume() clears the flag, replays each held request through the base displayImage and then
 * empties the map. pause and resume never call the base versions.
 */
package com.dalvenor.framework.components.image.loader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PausableImageLoader extends ImageLoader {

    static PausableImageLoader instance = null;

    protected PausableImageLoader() {
        super();
    }

    public static PausableImageLoader getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (PausableImageLoader.class) {
                if (instance == null) {
                    instance = new PausableImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Captures the arguments of one deferred displayImage call so that resume() can replay it
     * unchanged.
     */
    private class PendingDisplay {
        private PendingDisplay(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
            this.uri = uri;
            this.imageAware = imageAware;
            this.options = options;
            this.listener = listener;
            this.progressListener = progressListener;
        }

        public String getUri() {
            return uri;
        }

        public ImageAware getImageAware() {
            return imageAware;
        }

        public DisplayImageOptions getOptions() {
            return options;
        }

        public ImageLoadingListener getListener() {
            return listener;
        }

        public ImageLoadingProgressListener getProgressListener() {
            return progressListener;
        }

        String uri;

        ImageAware imageAware;

        DisplayImageOptions options;

        ImageLoadingListener listener;

        ImageLoadingProgressListener progressListener;

    }

    boolean paused = false;
    /**
     * The map is keyed by view, so a row rebound to another URI while paused keeps only its latest
     * request.
     */
    Map<View, PendingDisplay> pending = new HashMap<>();

    @Override
    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, getMemoryCache());

        // While paused, images not in the memory cache are deferred per view until resume()
        if (paused && (cached == null || cached.size() <= 0)) {
            // A request with no wrapped view has no key, so while paused it is neither kept nor
            // displayed.
            if (imageAware.getWrappedView() != null) {
                pending.put(imageAware.getWrappedView(), new PendingDisplay(uri, imageAware, options, listener, progressListener));
            }
        } else {
            // A request deferred earlier for this view is stale now, so resume() must not replay it.
            pending.remove(imageAware.getWrappedView());
            super.displayImage(uri, imageAware, options, listener, progressListener);
        }
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        if (paused) {
            paused = false;
            for (Map.Entry<View, PendingDisplay> entry : pending.entrySet()) {
                // The replay stops if a callback run during it calls pause() again.
                if (paused)
                    break;

                PendingDisplay display = entry.getValue();
                super.displayImage(display.getUri(), display.getImageAware(), display.getOptions(), display.getListener(), display.getProgressListener());
            }
            // The map is cleared after the loop rather than entry by entry, since removing entries
            // during a for-each over entrySet would throw ConcurrentModificationException.
            pending.clear();
        }
    }
}
