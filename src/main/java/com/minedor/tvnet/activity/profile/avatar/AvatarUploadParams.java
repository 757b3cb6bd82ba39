/*
 * Uploads an avatar as a multipart POST to the profile picture handler and returns the string
 * result from the server's response envelope. One lazily created instance is shared, and load lets
 * the async framework reach uploadAvatar through the generic RequestLoader interface.
 */
package com.minedor.tvnet.activity.profile.avatar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class AvatarUploadParams implements RequestLoader {

    private static AvatarUploadParams instance;

    private AvatarUploadParams() {
    }

    public static AvatarUploadParams getInstance() {
        if (instance == null)
            instance = new AvatarUploadParams();
        return instance;
    }

    public String uploadAvatar(List<NameValuePair> params) throws FilmNetException {
        String json = HttpHelper.postMultipart("profilepichandler.ashx", null, params);
        // Only fields marked with Gson's Expose annotation are read from the JSON; any others stay
        // unset.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        TypeToken<ApiResponse<String>> tokenType = new TypeToken<ApiResponse<String>>() {
        };
        ApiResponse<String> responseWithObject = gson.fromJson(json, tokenType.getType());
        // A server-reported error becomes a thrown FilmNetException instead of a returned value.
        if (responseWithObject.hasError()) {
            throw responseWithObject.toException();
        }
        return responseWithObject.getResult();
    }

    @Override
    public Object load(List params) throws FilmNetException {
        return uploadAvatar(params);
    }
}
