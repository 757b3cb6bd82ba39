/*
 * Asynchronous request type for the voucher purchase, producing a Boolean.
 */
package com.minedor.tvnet.activity.voucher.purchase;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class BuyVoucherTask extends AsyncRequest<Boolean> {
    private static BuyVoucherTask instance;

    public BuyVoucherTask(RequestLoader<Boolean> loader, ResultListener<Boolean> resultListener) {
        super(loader, resultListener);
    }

    public static BuyVoucherTask getInstance() {
        if (instance == null) {
            // The shared task starts with no loader and no listener, so callers must set both
            // before running it, as the redeem screen does with its own task.
            instance = new BuyVoucherTask(null, null);
        }
        return instance;
    }
}
