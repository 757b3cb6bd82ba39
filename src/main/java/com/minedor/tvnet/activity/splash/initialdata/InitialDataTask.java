/*
 * Asynchronous request for InitialData. getInstance lazily creates one shared instance with no
 * loader and no listener, and the public constructor still allows separate instances with their
 * own.
 */
package com.minedor.tvnet.activity.splash.initialdata;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class InitialDataTask extends AsyncRequest<InitialData> {

    private static InitialDataTask instance;

    public InitialDataTask(RequestLoader<InitialData> loader, ResultListener<InitialData> listener) {
        super(loader, listener);
    }

    public static InitialDataTask getInstance() {
        if (instance == null)
            instance = new InitialDataTask(null, null);


        return instance;
    }
}
