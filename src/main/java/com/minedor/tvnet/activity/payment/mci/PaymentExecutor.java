/*
 * Starts a payment by sending the request parameters to the payment endpoint through HttpHelper.
 * The JSON reply is parsed with Gson into ApiResponse<PaymentResult>. An error reply is thrown as
 * an exception; otherwise the result is returned, and the factor id inside it is later needed to
 * confirm the payment. load simply delegates to pay.
 */
package com.minedor.tvnet.activity.payment.mci;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

class PaymentExecutor implements RequestLoader<PaymentResult> {

    /**
     * Created on first request and reused afterwards; the class has no fields, so sharing the one
     * object carries no per-call state.
     */
    private static PaymentExecutor instance;

    private PaymentExecutor() {
    }

    public static PaymentExecutor getInstance() {

        if (instance == null) {
            instance = new PaymentExecutor();
        }

        return instance;
    }

    @Override
    public PaymentResult load(List<NameValuePair> parameters) throws FilmNetException {
        return pay(parameters);
    }

    public PaymentResult pay(List<NameValuePair> parameters) throws FilmNetException {

        String response = HttpHelper.getRequest("services/payment/mcipayment.ashx", parameters);

        // The anonymous subclass captures the full generic type, so Gson can fill in the nested
        // PaymentResult.
        Type resultType = new TypeToken<ApiResponse<PaymentResult>>() {
        }.getType();
        // Only fields marked @Expose are read, which is why PaymentResult annotates factorId.
        ApiResponse<PaymentResult> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson
                (response, resultType);

        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }

        return apiResponse.getResult();
    }

}
