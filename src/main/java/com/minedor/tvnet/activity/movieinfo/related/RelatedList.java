/*
 * Registry of file-backed page caches of related movies, one per movie id in a static SparseArray,
 * each built on first request with page size 3, no data source, no cache file and max items 0.
 * release frees the attached RelatedSource, detaches it, clears cached pages and drops the entry
 * so the id can be rebuilt.
 */
package com.minedor.tvnet.activity.movieinfo.related;

import android.util.SparseArray;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.io.File;

public class RelatedList extends FilePageCache<MovieInfo> {

    private static SparseArray<RelatedList> instances = new SparseArray<>();
    private int id;

    private RelatedList(int id, int pageSize, PageLoader<MovieInfo> dataSource, File cacheFile, int maxItems) {
        super(pageSize, dataSource, cacheFile, maxItems);
        this.id = id;
    }

    public static RelatedList forId(int id) {
        if (instances.get(id) != null)
            return instances.get(id);
        instances.put(id, new RelatedList(id, 3, null, null, 0));
        return instances.get(id);
    }

    public void release() {
        // The cast assumes any source set here is a RelatedSource.
        if (getDataSource() != null) {
            ((RelatedSource) getDataSource()).release();
        }
        setDataSource(null);
        clear();
        // After removal, forId for this id creates a new cache instead of returning this cleared
        // one.
        instances.remove(id);
    }
}
