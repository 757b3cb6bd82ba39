package com.minedor.tvnet.activity.voucher.available;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.activity.voucher.Voucher;

import java.util.List;

/**
 * Shared request for the available vouchers. The singleton starts with no loader or listener, so
 * callers set both before executing.
 */
public class AvailableVoucherTask extends AsyncRequest<List<Voucher>> {
    private static AvailableVoucherTask instance;

    /**
     * The constructor lets callers build separate instances; getInstance hands out the shared one.
     */
    public AvailableVoucherTask(RequestLoader<List<Voucher>> loader, ResultListener<List<Voucher>> resultListener) {
        super(loader, resultListener);
    }

    public static AvailableVoucherTask getInstance() {
        if (instance == null) {
            // Built with neither loader nor listener. The result goes to whichever listener was
            // set last before execute.
            instance = new AvailableVoucherTask(null, null);
        }
        return instance;
    }
}
