/*
 * Keeps one shared asynchronous request, typed to a Void result, for the code-confirmation step of
 * the payment flow.
 */
package com.minedor.tvnet.activity.payment.mci;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

class ConfirmPaymentTask extends AsyncRequest<Void> {

    private static ConfirmPaymentTask instance;

    public static ConfirmPaymentTask getInstance() {

        if (instance == null) {
            // Created with no loader and no listener; PaymentFragment sets both on this shared
            // object before each execute.
            instance = new ConfirmPaymentTask(null, null);
        }

        return instance;
    }

    private ConfirmPaymentTask(RequestLoader<Void> loader, ResultListener<Void> listener) {
        super(loader, listener);
    }
}
