package com.minedor.tvnet.activity.movielist;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.io.File;
import java.util.HashMap;

/**
 * Page cache of MovieInfo items, with one shared instance per list identity kept in a process-wide
 * map.
 */
public class MovieListCache extends FilePageCache<MovieInfo> {

    private static HashMap<String, MovieListCache> instances = new HashMap<>();

    private MovieListCache(int pageSize, PageLoader<MovieInfo> loader, File cacheFile, int maxItems) {
        super(pageSize, loader, cacheFile, maxItems);
    }

    /**
     * Example: category 1, group 0, genre 12 in the wish list gives the key "true,false,12,0,1".
     */
    public static MovieListCache getInstance(int category, int group, int genre, boolean inPurchaseList, boolean inWishList) {
        // list flags and ids are joined into one key, one cache per combination
        String key = inWishList + "," + inPurchaseList + "," + genre + "," + group + "," + category;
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
