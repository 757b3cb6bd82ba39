/*
 * Sends profile changes as query parameters in a GET to the set-profile handler, returns the
 * Boolean result from the ApiResponse envelope, and throws on a reported error. A single lazily
 * created instance is shared, and load is the entry point the async framework calls.
 */
package com.minedor.tvnet.activity.profile.update;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class ProfileUpdateParams implements RequestLoader {
    private static ProfileUpdateParams instance;

    private ProfileUpdateParams() {}

    public static ProfileUpdateParams getInstance() {
        if (instance == null)
            instance = new ProfileUpdateParams();
        return instance;
    }

    public Boolean updateProfile(List<NameValuePair> params) throws FilmNetException {
        String response = HttpHelper.getRequest("setprofilehandler.ashx", params);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        TypeToken<ApiResponse<Boolean>> tokenType = new TypeToken<ApiResponse<Boolean>>() {
        };
        // The anonymous TypeToken subclass keeps the generic argument, so Gson parses the result
        // as a Boolean rather than a raw object.
        ApiResponse<Boolean> objectResponse = gson.fromJson(response, tokenType.getType());
        if (objectResponse.hasError())
            throw objectResponse.toException();
        return objectResponse.getResult();
    }


    @Override
    public Object load(List params) throws FilmNetException {
        return updateProfile(params);
    }
}
