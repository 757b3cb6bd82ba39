/*
 * Asynchronous request whose result is a Boolean. getInstance lazily builds one shared instance
 * with no loader and no listener, while the public constructor still lets callers build instances
 * with their own.
 */
package com.minedor.tvnet.activity.setting.usersetting;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class UserSettingLoader extends AsyncRequest<Boolean> {

    private static UserSettingLoader instance;

    public UserSettingLoader(RequestLoader<Boolean> loader, ResultListener<Boolean> listener) {

        super(loader, listener);

    }

    public static UserSettingLoader getInstance() {

        if (instance == null) {

            instance = new UserSettingLoader(null, null);

        }
        return instance;
    }

}
