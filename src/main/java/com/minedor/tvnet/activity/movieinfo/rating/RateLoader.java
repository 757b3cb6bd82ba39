/*
 * Holds one shared AsyncRequest typed for Float rating results, created lazily on the first
 * getInstance call with no loader or listener passed in.
 */
package com.minedor.tvnet.activity.movieinfo.rating;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class RateLoader extends AsyncRequest<Float> {

    private static RateLoader instance;

    private RateLoader(RequestLoader<Float> requestLoader, ResultListener<Float> resultListener) {
        super(requestLoader, resultListener);
    }

    public static RateLoader getInstance() {
        if (instance == null)
            instance = new RateLoader(null, null);
        // Every later call returns this same object, so all callers share it.
        return instance;
    }
}
