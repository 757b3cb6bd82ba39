/*
 * Sends a payment request with the caller's parameters to mcihandler.ashx and returns the Boolean
 * result parsed from the JSON reply. load lets the async framework run the same call as pay, and
 * getInstance lazily creates the one shared loader.
 */
package com.minedor.tvnet.activity.payment.gateway.mci;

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

public class MciPaymentLoader implements RequestLoader<Boolean> {

    private static MciPaymentLoader instance;


    @Override
    public Boolean load(List<NameValuePair> params) throws FilmNetException {
        return pay(params);
    }

    private MciPaymentLoader() {
    }

    public static MciPaymentLoader getInstance() {
        if (instance == null) {
            instance = new MciPaymentLoader();
        }
        return instance;
    }

    public Boolean pay(List<NameValuePair> nameValuePairs) throws FilmNetException {
        String response = HttpHelper.getRequest("mcihandler.ashx", nameValuePairs);

        // Gson reads only fields marked @Expose, and the TypeToken subclass keeps the Boolean type
        // argument so the result parses as a Boolean.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type type = new TypeToken<ApiResponse<Boolean>>() {
        }.getType();
        ApiResponse<Boolean> apiResponse = gson.fromJson(response, type);

        // A reply flagged as an error becomes the thrown exception, so no result is returned for
        // it.
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }

        return apiResponse.getResult();
    }
}
