/*
 * Performs the movie purchase request on the calling thread. load delegates to purchase, which
 * sends the parameters to the purchase handler through HttpHelper's GET. It parses the JSON with
 * Gson restricted to @Expose fields into ApiResponse<Boolean> and throws the response's exception
 * when it reports an error.
 */
package com.minedor.tvnet.activity.payment.purchase;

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

public class PurchaseFetcher implements RequestLoader<Boolean> {
    private static PurchaseFetcher instance;

    private PurchaseFetcher() {
    }

    public static PurchaseFetcher getInstance() {
        if (instance == null)
            instance = new PurchaseFetcher();
        return instance;
    }

    @Override
    public Boolean load(List<NameValuePair> parameters) throws FilmNetException {
        return purchase(parameters);
    }

    /**
     * Public, so it can also be called directly, outside PurchaseTask, on the current thread.
     */
    public Boolean purchase(List<NameValuePair> parameters) throws FilmNetException {
        String result = HttpHelper.getRequest("purchasehandler.ashx", parameters);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type resultType = new TypeToken<ApiResponse<Boolean>>() {
        }.getType();
        ApiResponse<Boolean> response = gson.fromJson(result, resultType);
        if (response.hasError())
            throw response.toException();
        return response.getResult();
    }
}
