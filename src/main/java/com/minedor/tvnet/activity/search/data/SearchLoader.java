/*
 * Keeps one AsyncRequest for search results per integer type in a static SparseArray, so repeated
 * getInstance calls with the same type return the same object for the life of the process. Each
 * one is built with a null request loader and a null callback.
 */
package com.minedor.tvnet.activity.search.data;

import android.util.SparseArray;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultCallback;
import com.minedor.tvnet.activity.search.model.SearchResult;

public class SearchLoader extends AsyncRequest<SearchResult> {
    private static SparseArray<SearchLoader> instances = new SparseArray<SearchLoader>();

    private SearchLoader(RequestLoader<SearchResult> requestLoader, ResultCallback<SearchResult> resultCallback) {
        super(requestLoader, resultCallback);
    }

    public static SearchLoader getInstance(int type) {
        if (instances.get(type) == null) {
            SearchLoader instance = new SearchLoader(null, null);
            instances.put(type, instance);
        }
        return instances.get(type);
    }
}
