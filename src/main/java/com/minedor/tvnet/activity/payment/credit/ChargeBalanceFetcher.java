/*
 * Sends a balance-charge request to the Bazaar charge service and returns the server's Boolean
 * result. The parameters go unchanged to HttpHelper's GET. The JSON is parsed with Gson limited to
 * @Expose fields into ApiResponse<Boolean>. A response flagged as an error is thrown through
 * toException.
 */
package com.minedor.tvnet.activity.payment.credit;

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

public class ChargeBalanceFetcher implements RequestLoader<Boolean> {
    private static ChargeBalanceFetcher instance;

    private ChargeBalanceFetcher() {
    }

    /**
     * Creates the single shared instance lazily on first access.
     */
    public static ChargeBalanceFetcher getInstance() {
        if (instance == null)
            instance = new ChargeBalanceFetcher();
        return instance;
    }

    @Override
    public Boolean load(List<NameValuePair> parameters) throws FilmNetException {
        String result = HttpHelper.getRequest("services/bazaar/ChargeBalance.ashx", parameters);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type resultType = new TypeToken<ApiResponse<Boolean>>() {
        }.getType();
        ApiResponse<Boolean> response = gson.fromJson(result, resultType);
        if (response.hasError())
            throw response.toException();
        return response.getResult();
    }
}
