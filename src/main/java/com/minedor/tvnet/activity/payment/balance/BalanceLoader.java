/*
 * Runs the balance fetch asynchronously through the framework's AsyncRequest by pairing a loader
 * with a result listener.
 */
package com.minedor.tvnet.activity.payment.balance;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class BalanceLoader extends AsyncRequest<BalanceInfo> {
    private static BalanceLoader instance;

    public BalanceLoader(RequestLoader<BalanceInfo> loader, ResultListener<BalanceInfo> listener) {
        super(loader, listener);
    }

    /**
     * The shared instance always uses BalanceFetcher as its loader but starts with no listener.
     */
    public static BalanceLoader getInstance() {
        if (instance == null)
            instance = new BalanceLoader(BalanceFetcher.getInstance(), null);

        return instance;
    }
}
