/*
 * Removes an item from a list on the server by calling HttpHelper.getRequest for
 * RemoveFromListHandler.ashx with the caller's parameters, returning the Boolean from the response
 * envelope. getInstance lazily creates one shared instance, and load adapts the raw RequestLoader
 * call to removeFromList.
 */
package com.minedor.tvnet.activity.movieinfo.removal;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class RemoveFetcher implements RequestLoader {

    @Override
    public Object load(List params) throws FilmNetException {
        // The raw list is forwarded as is; its entries must be NameValuePair objects.
        return removeFromList(params);
    }

    private static RemoveFetcher instance;

    private RemoveFetcher() {

    }

    public static RemoveFetcher getInstance() {
        if (instance == null)
            instance = new RemoveFetcher();
        return instance;
    }

    public Boolean removeFromList(List<NameValuePair> params) throws FilmNetException {

        String result = HttpHelper.getRequest("RemoveFromListHandler.ashx", params);

        // Deserialization reads only Expose-annotated fields of the envelope, as the other
        // fetchers do.
        ApiResponse<Boolean> res = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(result, new TypeToken<ApiResponse<Boolean>>() {
        }.getType());

        // An envelope error is thrown rather than returned, so a Boolean result always comes from
        // a response without an error.
        if (res.hasError())
            throw res.toException();

        return res.getResult();
    }


}
