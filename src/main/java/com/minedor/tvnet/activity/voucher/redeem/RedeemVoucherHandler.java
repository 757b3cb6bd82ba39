/*
 * Performs voucher redemption as a blocking request. load passes the parameter list to
 * redeemVoucher, which calls the redemption endpoint, parses the JSON reply and returns its
 * Boolean result. A single lazily created instance is shared as the loader that
 * RedeemVoucherActivity sets on its task.
 */
package com.minedor.tvnet.activity.voucher.redeem;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class RedeemVoucherHandler implements RequestLoader {

    private static RedeemVoucherHandler instance;

    @Override
    public Object load(List params) throws FilmNetException {
            return redeemVoucher(params);
    }

    private RedeemVoucherHandler() {
    }

    public static RedeemVoucherHandler getInstance() {
        if (instance == null) {
            instance = new RedeemVoucherHandler();
        }
        return instance;
    }

    public Boolean redeemVoucher(List<NameValuePair> params) throws FilmNetException {
        String response = HttpHelper.getRequest("RedeemVoucherHandler.ashx", params);

        // Only @Expose fields are read, and the TypeToken subclass carries the generic type so
        // that result parses as a Boolean.
        ApiResponse<Boolean> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<Boolean>>(){}.getType());
        if (apiResponse.hasError()) {
            // An error in the reply leaves as a thrown exception rather than as a returned value.
            throw apiResponse.toException();
        }

        return apiResponse.getResult();
    }

}
