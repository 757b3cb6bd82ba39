/*
 * Shows related movies through the shared MovieListAdapter but never reports more items than the
 * given limit.
 */
package com.minedor.tvnet.activity.movieinfo.related;

import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.minedor.tvnet.activity.home.MovieListAdapter;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

public class RelatedAdapter extends MovieListAdapter {

    private int limit;
    public RelatedAdapter(int limit, PageCache<MovieInfo> source, ErrorListener errorListener , boolean serialMode) {
        super( source,errorListener);
        this.limit = limit;
    }

    @Override
    public int getItemCount() {
        // Example: with limit 6 and 10 cached items the list shows 6; with 4 cached items it shows
        // 4.
        return Math.min(limit , super.getItemCount());
    }
}
