/*
 * Asynchronous request type for voucher redemption, producing a Boolean.
 */
package com.minedor.tvnet.activity.voucher.redeem;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class RedeemVoucherTask extends AsyncRequest<Boolean> {
    private static RedeemVoucherTask instance;

    public RedeemVoucherTask(RequestLoader<Boolean> loader, ResultListener<Boolean> resultListener) {
        super(loader, resultListener);
    }

    public static RedeemVoucherTask getInstance() {
        if (instance == null) {
            // Created without a loader or listener; RedeemVoucherActivity.setupTask sets both on
            // every onCreate before any execute.
            instance = new RedeemVoucherTask(null, null);
        }
        return instance;
    }
}
