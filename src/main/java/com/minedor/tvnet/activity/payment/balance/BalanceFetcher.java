/*
 * Fetches the user's balance on the calling thread. load adds a type=1 parameter, sends a GET to
 * the balance handler through HttpHelper, and parses the JSON into an ApiResponse wrapping a
 * BalanceInfo. A response that reports an error is rethrown through toException instead of being
 * returned.
 */
package com.minedor.tvnet.activity.payment.balance;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BalanceFetcher implements RequestLoader<BalanceInfo> {

    private static BalanceFetcher instance;

    private BalanceFetcher() {
    }

    /**
     * Creates the one shared instance on first call and returns that same instance afterwards.
     */
    public static BalanceFetcher getInstance() {
        if (instance == null) {
            instance = new BalanceFetcher();
        }
        return instance;
    }

    @Override
    public BalanceInfo load(List<NameValuePair> nameValuePairs) throws FilmNetException {
        List<NameValuePair> params;
        // A caller-supplied list is modified in place, so a list reused across calls gains another
        // type pair each time.
        if (nameValuePairs == null)
            params = new ArrayList<>();
        else
            params = nameValuePairs;
        params.add(new BasicNameValuePair("type", "1"));
        String result = HttpHelper.getRequest("balancehandler.ashx", params);
        // Gson only fills fields marked @Expose, which is why both BalanceInfo fields carry that
        // annotation.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // The anonymous TypeToken subclass keeps the full generic type ApiResponse<BalanceInfo>,
        // which type erasure would otherwise drop.
        Type resultType = new TypeToken<ApiResponse<BalanceInfo>>() {
        }.getType();
        ApiResponse<BalanceInfo> response = gson.fromJson(result, resultType);
        if (response.hasError())
            throw response.toException();
        return response.getResult();
    }
}
