/*
 * Keeps one file-backed page cache of recommended movies per movie id, held in a static
 * SparseArray so repeated forId calls with the same id return the same cache. Each cache starts
 * with page size 3, no data source, no cache file and a max item count of 0; release tears down
 * its source, empties it and drops it from the registry.
 */
package com.minedor.tvnet.activity.movieinfo.recommended;

import android.util.SparseArray;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.io.File;

public class RecommendedList extends FilePageCache<MovieInfo> {

    private static SparseArray<RecommendedList> instances = new SparseArray<>();
    private int id;

    private RecommendedList(int id, int pageSize, PageLoader<MovieInfo> dataSource, File cacheFile, int maxItems) {
        super(pageSize, dataSource, cacheFile, maxItems);
        this.id = id;
    }

    public static RecommendedList forId(int id) {
        if (instances.get(id) != null)
            return instances.get(id);
        instances.put(id, new RecommendedList(id, 3, null, null, 0));
        return instances.get(id);
    }


    public void release(){
        // The cast assumes any source set on this cache is a RecommendedSource; another PageLoader
        // type would throw ClassCastException.
        if(getDataSource()!= null){
            ((RecommendedSource)getDataSource()).release();
        }
        setDataSource(null);
        clear();
        // Once removed, the next forId call for this id builds a fresh, empty cache.
        instances.remove(id);
    }
}
