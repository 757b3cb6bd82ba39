package com.minedor.tvnet.activity.search.result;

import android.util.SparseArray;

import com.dalvenor.framework.components.cache.FilePageCache;

import java.io.Serializable;

/**
 * Page cache shared per type code, remembering the query it currently holds.
 */
public class SearchQueryLoader <T extends Serializable> extends FilePageCache<T> {
    private static SparseArray<SearchQueryLoader> instances = new SparseArray<SearchQueryLoader>();
    private String query;

    private SearchQueryLoader() {
        // Constructed with a fixed first argument of 60 and no loader or callback.
        super(60, null, null, 0);
    }

    public static SearchQueryLoader getInstance(int type) {
        if (instances.get(type) == null) {
            SearchQueryLoader instance = new SearchQueryLoader();
            instances.put(type, instance);
        }

        return instances.get(type);
    }

    public String getQuery() {
        return query;
    }

    /**
     * A change that differs only in letter case is ignored; otherwise the cache is cleared, so the
     * next load fetches the new query's results. Throws on a null query.
     */
    public void setQuery(String query) {
        if (!query.equalsIgnoreCase(this.query)) {
            this.query = query;
            clear();
        }
    }
}
