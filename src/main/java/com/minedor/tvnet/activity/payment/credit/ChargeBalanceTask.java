/*
 * Async Boolean request built on AsyncRequest, combining a loader with a result listener.
 */
package com.minedor.tvnet.activity.payment.credit;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class ChargeBalanceTask extends AsyncRequest<Boolean> {
    private static ChargeBalanceTask instance;

    public ChargeBalanceTask(RequestLoader<Boolean> loader, ResultListener<Boolean> listener) {
        super(loader, listener);
    }

    /**
     * The shared instance starts with neither a loader nor a listener, so callers must set both
     * before executing it.
     */
    public static ChargeBalanceTask getInstance() {
        if (instance == null)
            instance = new ChargeBalanceTask(null, null);
        return instance;
    }
}
