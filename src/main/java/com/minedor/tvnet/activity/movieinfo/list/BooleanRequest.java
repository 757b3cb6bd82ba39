/*
 * Holds one shared async request with a Boolean result. getInstance creates it on the first call
 * and returns it afterwards. It is built with neither a loader nor a result listener passed in.
 */
package com.minedor.tvnet.activity.movieinfo.list;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class BooleanRequest extends AsyncRequest<Boolean> {
    private static BooleanRequest instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private BooleanRequest(RequestLoader<Boolean> loader, ResultListener<Boolean> resultListener) {
        super(loader, resultListener);
    }

    public static BooleanRequest getInstance() {
        if (instance == null)
            instance = new BooleanRequest(null, null);
        return instance;
    }

}
