/*
 * Keeps one shared asynchronous request that runs the first payment step and yields a
 * PaymentResult.
 */
package com.minedor.tvnet.activity.payment.mci;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

class PaymentTask extends AsyncRequest<PaymentResult> {

    private static PaymentTask instance;

    private PaymentTask(RequestLoader<PaymentResult> loader, ResultListener<PaymentResult> listener) {
        super(loader, listener);
    }

    public static PaymentTask getInstance() {

        if (instance == null) {
            // Created with no loader and no listener; requestCode supplies both before calling
            // execute.
            instance = new PaymentTask(null, null);
        }

        return instance;
    }
}
