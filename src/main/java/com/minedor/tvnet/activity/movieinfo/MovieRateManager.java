/*
 * Holds one shared AsyncRequest<MovieInfo> built with neither a loader nor a result listener.
 * getInstance creates it on the first call and returns that same object afterwards.
 */
package com.minedor.tvnet.activity.movieinfo;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

public class MovieRateManager extends AsyncRequest<MovieInfo> {

    private MovieRateManager(RequestLoader<MovieInfo> fetcher, ResultListener<MovieInfo> resultListener)
    {
        super(fetcher, resultListener);
    }

    private static MovieRateManager instance;

    public static MovieRateManager getInstance() {
        if (instance == null) {
            instance = new MovieRateManager(null, null);
        }
        return instance;
    }
}
