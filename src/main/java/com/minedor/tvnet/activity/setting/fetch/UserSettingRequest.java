/*
 * Gives one shared async request for loading UserSetting, created with no loader and no listener.
 * Each user must call setLoader and setResultListener before execute, as SettingActivity.loadData
 * does.
 */
package com.minedor.tvnet.activity.setting.fetch;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.activity.setting.UserSetting;

public class UserSettingRequest extends AsyncRequest<UserSetting> {

    private static UserSettingRequest instance;

    public UserSettingRequest(RequestLoader<UserSetting> loader, ResultListener<UserSetting> resultListener) {
        super(loader, resultListener);
    }

    public static UserSettingRequest getInstance() {
        if (instance == null) {
            instance = new UserSettingRequest(null, null);
        }
        return instance;
    }
}
