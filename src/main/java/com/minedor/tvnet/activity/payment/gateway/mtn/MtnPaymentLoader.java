package com.minedor.tvnet.activity.payment.gateway.mtn;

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

public class MtnPaymentLoader implements RequestLoader<Boolean> {

    private static MtnPaymentLoader instance;



    @Override
    public Boolean load(List<NameValuePair> parametrList) throws FilmNetException {
        return fetchPayment(parametrList);
    }

    private MtnPaymentLoader() {
    }

    public static MtnPaymentLoader getInstance() {
        if (instance == null) {
            instance = new MtnPaymentLoader();
        }
        return instance;
    }

    /**
     * Sends the parameters to mtnhandler.ashx and returns the Boolean result. An error reported in
     * the response is thrown as the exception built by the response.
     */
    public Boolean fetchPayment(List<NameValuePair> nameValuePairs) throws FilmNetException {
        String response = HttpHelper.getRequest("mtnhandler.ashx", nameValuePairs);

        GsonBuilder builder = new GsonBuilder();
        // Only fields marked with Expose are read from the JSON; unmarked fields stay at their
        // defaults.
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
        Type type = new TypeToken<ApiResponse<Boolean>>() {
        }.getType();
        ApiResponse apiResponse = gson.fromJson(response, type);

        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }

        // The cast is unchecked; the type token above is what makes the result a Boolean.
        return (Boolean) apiResponse.getResult();
    }
}
