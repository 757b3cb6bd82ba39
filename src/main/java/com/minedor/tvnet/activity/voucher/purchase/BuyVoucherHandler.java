/*
 * Performs a wallet voucher purchase as a blocking request. load hands the parameter list to
 * buyVoucher, which calls the purchase endpoint, parses the JSON reply and either returns its
 * Boolean result or throws. A single lazily created instance is shared as the loader that an
 * AsyncRequest runs.
 */
package com.minedor.tvnet.activity.voucher.purchase;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class BuyVoucherHandler implements RequestLoader {
    private static BuyVoucherHandler instance;
    @Override
    public Object load(List params) throws FilmNetException {
        // The raw List is passed on unchecked, so params must hold NameValuePair entries.
        return buyVoucher(params);
    }
    private BuyVoucherHandler() {
    }

    public static BuyVoucherHandler getInstance() {
        if (instance == null) {
            instance = new BuyVoucherHandler();
        }
        return instance;
    }

    public Boolean buyVoucher(List<NameValuePair> params) throws FilmNetException {
        String response = HttpHelper.getRequest("BuyVoucherByWallet.ashx", params);

        // Only @Expose fields are read, and the anonymous TypeToken keeps the generic type so that
        // result parses as a Boolean.
        ApiResponse<Boolean> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<Boolean>>(){}.getType());
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }

        return apiResponse.getResult();
    }
}
