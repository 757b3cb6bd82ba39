/*
 * Sends a new password for an async request. load delegates to setPassword, which calls the
 * password handler through HttpHelper with a null headers argument and parses the Gson envelope.
 * It returns the envelope's Boolean result or throws its error.
 */
package com.minedor.tvnet.activity.setting.password;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class SetPasswordLoader implements RequestLoader<Boolean> {

    private static SetPasswordLoader instance;

    @Override
    public Boolean load(List<NameValuePair> list) throws FilmNetException {
        return setPassword(list);
    }

    private SetPasswordLoader() {
    }

    public static SetPasswordLoader getInstance() {
        if (instance == null) {
            instance = new SetPasswordLoader();
        }
        return instance;
    }

    public Boolean setPassword(List<NameValuePair> list) throws FilmNetException {
        String json = HttpHelper.getWithHeaders("setpasswordhandler.ashx", list, null);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ApiResponse<Boolean> response = gson.fromJson(json, new TypeToken<ApiResponse<Boolean>>() {
        }.getType());
        // A flagged error is thrown instead of returning; otherwise the result is the server's
        // Boolean, which SetPasswordDialog checks before showing its toast.
        if (response.hasError())
            throw response.toException();
        return response.getResult();
    }
}
