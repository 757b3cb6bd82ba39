/*
 * Runs the shared MciPaymentLoader as an AsyncRequest that produces a Boolean, with one lazily
 * created shared task.
 */
package com.minedor.tvnet.activity.payment.gateway.mci;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class MciPaymentTask extends AsyncRequest<Boolean> {

    private static MciPaymentTask instance;

    public MciPaymentTask(RequestLoader<Boolean> requestLoader, ResultListener<Boolean> resultListener) {
        super(requestLoader, resultListener);
    }


    public static MciPaymentTask getInstance() {
        if (instance == null) {
            // The shared task is built with a null result listener, while the public constructor
            // takes any loader and listener.
            instance = new MciPaymentTask(MciPaymentLoader.getInstance(), null);
        }
        return instance;
    }
}
