/*
 * Keeps one paged film cache per package id in a static SparseArray, so every screen showing the
 * same package shares it, and each page holds 60 films.
 */
package com.minedor.tvnet.activity.promotionpackage;

import android.util.SparseArray;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.io.File;

public class PackageCache extends FilePageCache<MovieInfo> {

    private static SparseArray<PackageCache> instances = new SparseArray<>();

    private PackageCache(int pageSize, PageLoader<MovieInfo> loader, File cacheFile, int cacheMaxSize) {
        super(pageSize, loader, cacheFile, cacheMaxSize);
    }

    public static PackageCache getInstance(int packageId) {
        // A cache for an id is created on its first request and then reused by every later call
        // for that id.
        if (instances.get(packageId) == null) {
            // Created without a loader, file or size limit. PackageActivity attaches the loader
            // with setDataSource.
            instances.put(packageId, new PackageCache(60, null, null, 0));
        }

        return instances.get(packageId);
    }
}
