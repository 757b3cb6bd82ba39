package com.minedor.tvnet.activity.person;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.io.File;

/**
 * One shared file page cache for a person's films, holding at most 60 items.
 */
public class PersonCache extends FilePageCache<MovieInfo> {
    private static PersonCache instance;

    private PersonCache(int maxItems, PageLoader<MovieInfo> loader, File cacheFile, int metaDataSize) {
        super(maxItems, loader, cacheFile, metaDataSize);
    }


    public static PersonCache getInstance() {
        if(instance == null) {
            // It starts with no loader and no file; setDataSource supplies the loader before use.
            instance = new PersonCache(60, null, null, 0);
        }
        return instance;
    }
}
