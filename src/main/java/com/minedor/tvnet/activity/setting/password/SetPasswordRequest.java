/*
 * Provides one shared async request for setting the password, created with neither loader nor
 * listener; SetPasswordDialog supplies both when it is built, before any execute.
 */
package com.minedor.tvnet.activity.setting.password;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class SetPasswordRequest extends AsyncRequest<Boolean> {
    private static SetPasswordRequest instance;

    public SetPasswordRequest(RequestLoader<Boolean> loader, ResultListener<Boolean> resultListener) {
        super(loader, resultListener);
    }

    public static SetPasswordRequest getInstance() {
        if (instance == null)
            instance = new SetPasswordRequest(null, null);
        return instance;
    }
}
