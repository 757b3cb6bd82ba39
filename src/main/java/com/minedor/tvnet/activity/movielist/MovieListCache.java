package com.minedor.tvnet.activity.movielist;

import android.util.SparseArray;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.io.File;

/**
 * Page cache of MovieInfo items, with one shared instance per list identity kept in a process-wide
 * map.
 */
public class MovieListCache extends FilePageCache<MovieInfo> {

    private static SparseArray<MovieListCache> instances = new SparseArray<>();

    private MovieListCache(int itemPerPage, PageLoader<MovieInfo> loader, File cacheFolder, int millisecondThreshold) {
        super(itemPerPage, loader, cacheFolder, millisecondThreshold);
    }

    /**
     * Example: category 1, group 0, genre 12 in the wish list gives a key of 200000+0+120000+0+1 =
     * 320001. Ids collide once group reaches 100 or category reaches 100, and the genre band
     * overlaps the list bases from genre 10 upward.
     */
    public static MovieListCache getInstance(int category, int group, int genre, boolean inPurchaseList, boolean inWishList) {
        // list flags and ids are packed into one key, one cache per combination
        int wishListBase = 0;
        if (inWishList) {
            wishListBase = 200000;
        }
        int purchaseListBase = 0;
        if (inPurchaseList) {
            purchaseListBase = 100000;
        }
        int key = wishListBase + purchaseListBase + genre * 10000 + group * 100 + category;
        MovieListCache cache;
        if (instances.get(key) == null) {
            // Instances hold 60 items per page and start with no loader. Callers must call
            // setDataSource before loading, as bindViews does.
            cache = new MovieListCache(60, null, null, 0);
            instances.put(key, cache);
        } else {
            cache = instances.get(key);
        }
        return cache;
    }

    /**
     * Drops every cached list, and the next getInstance creates fresh, empty caches.
     */
    public static void clearInstances() {
        instances.clear();
    }
}
