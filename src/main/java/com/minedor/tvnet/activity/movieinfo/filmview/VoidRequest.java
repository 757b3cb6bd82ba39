/*
 * Holds one shared async request that uses the view-recording loader and has no result listener.
 * getInstance creates it on the first call and returns that same object on every later call.
 */
package com.minedor.tvnet.activity.movieinfo.filmview;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class VoidRequest extends AsyncRequest<Void>{

    private static VoidRequest instance;

    /**
     * Private, so the shared instance is the only way to get one.
     */
    private VoidRequest(RequestLoader<Void> loader, ResultListener<Void> resultListener) {
        super(loader, resultListener);
    }

    public static VoidRequest getInstance() {
        if (instance == null)
            instance = new VoidRequest(VoidRequestHandler.getInstance(),null);
        return instance;
    }
}
