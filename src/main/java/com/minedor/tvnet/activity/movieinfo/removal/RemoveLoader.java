/*
 * Supplies one lazily created AsyncRequest for Boolean removal results, shared by every caller of
 * getInstance and constructed with no loader or listener.
 */
package com.minedor.tvnet.activity.movieinfo.removal;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class RemoveLoader extends AsyncRequest<Boolean> {

    private static RemoveLoader instance;

    private RemoveLoader(RequestLoader<Boolean> requestLoader, ResultListener<Boolean> resultListener) {
        super(requestLoader, resultListener);
    }

    public static RemoveLoader getInstance() {
        if (instance == null)
            instance = new RemoveLoader(null, null);
        return instance;
    }
}
