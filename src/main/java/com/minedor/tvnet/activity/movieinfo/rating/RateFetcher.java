/*
 * Submits a rating by calling HttpHelper.getRequest for RateHandler.ashx with the caller's
 * parameters and returns the Float from the response envelope. getInstance lazily creates one
 * shared instance, and load lets the async request code reach submitRating through an untyped
 * list.
 */
package com.minedor.tvnet.activity.movieinfo.rating;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class RateFetcher implements RequestLoader {

    @Override
    public Object load(List params) throws FilmNetException {
        // The raw list is forwarded unchecked; its elements are expected to be NameValuePair
        // objects.
        return submitRating(params);
    }

    private static RateFetcher instance;

    private RateFetcher() {

    }

    public static RateFetcher getInstance() {
        if (instance == null)
            instance = new RateFetcher();
        return instance;
    }

    public Float submitRating(List<NameValuePair> params) throws FilmNetException {

        String result = HttpHelper.getRequest("RateHandler.ashx", params);

        // Only fields marked with Gson's Expose annotation are filled from the JSON; others keep
        // their defaults.
        ApiResponse<Float> res = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(result, new TypeToken<ApiResponse<Float>>() {
        }.getType());

        // An error reported in the envelope is thrown instead of returned, so callers only see
        // failure as an exception.
        if (res.hasError())
            throw res.toException();

        return res.getResult();
    }


}
