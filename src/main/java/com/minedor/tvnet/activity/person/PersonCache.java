package com.minedor.tvnet.activity.person;

import android.util.SparseArray;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.io.File;

/**
 * File page cache of a person's films, 60 items per page, shared per person id.
 */
public class PersonCache extends FilePageCache<MovieInfo> {
    private static SparseArray<PersonCache> instances = new SparseArray<>();

    private PersonCache(int pageSize, PageLoader<MovieInfo> loader, File cacheFile, int maxItems) {
        super(pageSize, loader, cacheFile, maxItems);
    }


    public static PersonCache getInstance(int personId) {
        if(instances.get(personId) == null) {
            // It starts with no loader and no file; setDataSource supplies the loader before use.
            instances.put(personId, new PersonCache(60, null, null, 0));
        }
        return instances.get(personId);
    }
}
