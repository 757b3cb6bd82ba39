/*
 * Runs as the loader of AvailableVoucherTask. load delegates to fetchVouchers, which calls the
 * voucher handler with a GET through HttpHelper. It then parses the envelope and returns its
 * result list, or throws the server's error.
 */
package com.minedor.tvnet.activity.voucher.available;

import com.dalvenor.framework.components.data.async.RequestLoader;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.activity.voucher.Voucher;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Loads the vouchers on sale, optionally only those whose ids are given, throwing
 * FilmNetException when the server reports an error.
 */
public class AvailableVoucherHandler implements RequestLoader<List<Voucher>> {
    private static AvailableVoucherHandler instance;

    private AvailableVoucherHandler() {
    }

    /**
     * Created on first use and reused afterwards.
     */
    public static AvailableVoucherHandler getInstance() {
        if (instance == null) {
            instance = new AvailableVoucherHandler();
        }
        return instance;
    }

    @Override
    public List<Voucher> load(List<NameValuePair> params) throws FilmNetException {
        return fetchVouchers(params);
    }

    public List<Voucher> fetchVouchers(List<NameValuePair> params) throws FilmNetException {
        String response = HttpHelper.getRequest("services/voucher/AvailableVoucherHandler.ashx", params);

        // Only @Expose fields are read. The TypeToken keeps List<Voucher> as the target type,
        // which a plain class literal could not express.
        ApiResponse<List<Voucher>> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<List<Voucher>>>() {
        }.getType());
        if (apiResponse.hasError()) {
            // Carries the envelope's errorCode and errorMessage; connection failures surface
            // earlier, from HttpHelper, as ConnectionException.
            throw apiResponse.toException();
        }
        return apiResponse.getResult();
    }
}
