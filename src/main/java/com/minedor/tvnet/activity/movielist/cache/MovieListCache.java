package com.minedor.tvnet.activity.movielist.cache;

import android.util.SparseArray;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.io.File;

/**
 * File-backed page cache of movies, with one instance per hash id.
 */
public class MovieListCache extends FilePageCache<MovieInfo> {

    private static SparseArray<MovieListCache> instances = new SparseArray<>();

    private MovieListCache(int itemsPerPage,
                           PageLoader<MovieInfo> loader,
                           File cacheFile,
                           int maxItems) {
        super(itemsPerPage, loader, cacheFile, maxItems);
    }

    public static MovieListCache getInstance(int hashId) {
        if (instances.get(hashId) == null) {
            // Built with 60 items per page and no loader, file or stored items. The loader must be
            // supplied later, before any page is loaded.
            MovieListCache instance = new MovieListCache(60, null, null, 0);
            instances.put(hashId, instance);
        }
        return instances.get(hashId);
    }
}
