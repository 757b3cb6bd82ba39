/*
 * Sends the user's settings to the server and reads back a Boolean. Callers pass name/value pairs
 * either straight to updateUserSetting or through load, the RequestLoader entry point. The JSON
 * reply is parsed into an ApiResponse wrapper with a Gson that reads only @Expose fields, and an
 * error reported by the server is thrown as an exception rather than returned.
 */
package com.minedor.tvnet.activity.setting.usersetting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class UserSettingHandler implements RequestLoader {

    /**
     * Created on the first getInstance call and reused after that; the private constructor makes
     * getInstance the only way to obtain one.
     */
    private static UserSettingHandler instance;

    @Override
    public Object load(List list) throws FilmNetException {
        // The raw list is passed on unchecked, so its elements must be NameValuePair objects.
        return updateUserSetting(list);
    }

    private UserSettingHandler() {

    }

    public static UserSettingHandler getInstance() {

        if (instance == null) {
            instance = new UserSettingHandler();
        }
        return instance;
    }



    public Boolean updateUserSetting(List<NameValuePair> nameValuePairs) throws FilmNetException {

        String response = HttpHelper.getRequest("setusersettinghandler.ashx", nameValuePairs);

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
        ApiResponse<Boolean> result = gson.fromJson(response, type);
        if(result.hasError())
            throw result.toException();
        return result.getResult();

    }




}
