/*
 * Fetches a user profile with a GET to the profile handler, unwraps the ApiResponse envelope and
 * returns the UserProfile, throwing when the server reports an error. Instances are kept one per
 * integer key in a static SparseArray, and load adapts the framework's raw parameter list to
 * fetchProfile.
 */
package com.minedor.tvnet.activity.profile.fetch;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.activity.profile.UserProfile;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class ProfileRequest implements RequestLoader{
    private static SparseArray<ProfileRequest> instances = new SparseArray<ProfileRequest>();

    private ProfileRequest() {
    }

    // one shared instance per key
    public static ProfileRequest getInstance(int key) {
        if (instances.get(key) == null)
            instances.put(key, new ProfileRequest());
        return instances.get(key);
    }

    public UserProfile fetchProfile(List<NameValuePair> params) throws FilmNetException {
        String json = HttpHelper.getRequest("getprofilehandler.ashx", params);
        // Gson maps only fields carrying the Expose annotation, so profile fields without it keep
        // their default values.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        TypeToken<ApiResponse<UserProfile>> tokenType = new TypeToken<ApiResponse<UserProfile>>() {
        };
        ApiResponse<UserProfile> responseWithObject = gson.fromJson(json, tokenType.getType());
        if (responseWithObject.hasError())
            throw responseWithObject.toException();
        return responseWithObject.getResult();
    }

    @Override
    public Object load(List params) throws FilmNetException {
        return fetchProfile(params);
    }
}
