/*
 * Performs a relogin request and returns its VerifyResult. load forwards its list to fetchRelogin,
 * which sends the pairs to "Reloginhandler2.ashx" and parses the JSON reply into an ApiResponse
 * wrapper, reading only @Expose fields. It throws the wrapper's exception when the reply reports
 * an error and returns the result otherwise. getInstance creates the single shared instance that
 * ReloginTask uses as its loader.
 */
package com.minedor.tvnet.activity.splash.relogin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;
import com.minedor.tvnet.activity.verification.VerifyResult;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class ReloginHandler implements RequestLoader {
    private static final String TAG = ReloginHandler.class.getName();
    private static ReloginHandler instance;

    @Override
    public Object load(List list) throws FilmNetException {
        // The raw list is passed on unchecked, so its elements must be NameValuePair objects.
        return fetchRelogin(list);
    }

    private ReloginHandler() {

    }

    public static ReloginHandler getInstance() {

        if (instance == null) {

            instance = new ReloginHandler();

        }
        return instance;
    }

    public VerifyResult fetchRelogin(List<NameValuePair> nameValuePairs) throws FilmNetException {

        String response = HttpHelper.getRequest("Reloginhandler2.ashx", nameValuePairs);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type type = new TypeToken<ApiResponse<VerifyResult>>() {
        }.getType();
        ApiResponse<VerifyResult> result = gson.fromJson(response, type);
        if (result.hasError())
            throw result.toException();
        return result.getResult();

    }

}
