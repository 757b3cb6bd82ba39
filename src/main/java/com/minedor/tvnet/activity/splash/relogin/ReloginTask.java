/*
 * Asynchronous request for VerifyResult. getInstance lazily builds one shared instance whose
 * loader is the shared ReloginHandler and whose listener is null. The public constructor lets
 * callers pair other loaders and listeners.
 */
package com.minedor.tvnet.activity.splash.relogin;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.activity.verification.VerifyResult;

public class ReloginTask extends AsyncRequest<VerifyResult> {

    private static ReloginTask instance;

    public ReloginTask(RequestLoader<VerifyResult> loader, ResultListener<VerifyResult> listener) {
        super(loader, listener);

    }

    public static ReloginTask getInstance() {

        if (instance == null) {

            instance = new ReloginTask(ReloginHandler.getInstance(), null);

        }
        return instance;
    }

}
