/*
 * Async wrapper running the Boolean purchase request through AsyncRequest.
 */
package com.minedor.tvnet.activity.payment.purchase;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class PurchaseTask extends AsyncRequest<Boolean> {
    private static PurchaseTask instance;

    public PurchaseTask(RequestLoader<Boolean> loader, ResultListener<Boolean> listener) {
        super(loader, listener);
    }

    /**
     * The shared instance starts with no loader and no listener, and PurchaseConfirmDialog sets
     * both before each execute.
     */
    public static PurchaseTask getInstance() {
        if (instance == null)
            instance = new PurchaseTask(null, null);
        return instance;
    }
}
