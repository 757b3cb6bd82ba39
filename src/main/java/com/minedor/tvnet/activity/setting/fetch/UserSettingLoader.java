/*
 * Fetches the user's settings for an async request. load delegates to fetchUserSetting, which
 * performs a GET against the settings handler and parses the response envelope with Gson. It then
 * either returns the result or throws the error the envelope carries.
 */
package com.minedor.tvnet.activity.setting.fetch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.activity.setting.UserSetting;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserSettingLoader implements RequestLoader<UserSetting> {

    private static UserSettingLoader instance;

    @Override
    public UserSetting load(List<NameValuePair> list) throws FilmNetException {
        return fetchUserSetting(list);
    }

    private UserSettingLoader() {
    }

    public static UserSettingLoader getInstance() {
        if (instance == null) {
            instance = new UserSettingLoader();
        }
        return instance;
    }

    public UserSetting fetchUserSetting(List<NameValuePair> list) throws FilmNetException {
        String json = HttpHelper.getRequest("getusersettinghandler.ashx", list);
        // Only Expose-annotated fields are bound, so receiveSMS is the one UserSetting field read
        // from the response.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ApiResponse<UserSetting> response = gson.fromJson(json, new TypeToken<ApiResponse<UserSetting>>() {
        }.getType());
        // An error flagged in the response body is thrown as an exception instead of returning a
        // result.
        if (response.hasError())
            throw response.toException();
        return response.getResult();
    }
}
