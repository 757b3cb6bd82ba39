/*
 * Runs the shared MtnPaymentLoader as an AsyncRequest that produces a Boolean, with one lazily
 * created shared task.
 */
package com.minedor.tvnet.activity.payment.gateway.mtn;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class MtnPaymentTask extends AsyncRequest<Boolean> {

    private static MtnPaymentTask instance;

    public MtnPaymentTask(RequestLoader<Boolean> requestLoader, ResultListener<Boolean> resultListener) {
        super(requestLoader, resultListener);
    }


    public static MtnPaymentTask getInstance() {
        if (instance == null) {
            // The shared task gets a null result listener, while the public constructor accepts
            // any loader and listener.
            instance = new MtnPaymentTask(MtnPaymentLoader.getInstance(), null);
        }
        return instance;
    }
}
