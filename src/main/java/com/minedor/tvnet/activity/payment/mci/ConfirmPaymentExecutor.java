/*
 * Sends the factor id and the user's code to the confirmation endpoint through HttpHelper and
 * parses the JSON reply with Gson into an ApiResponse. A reply that reports an error is thrown as
 * its exception; otherwise the result is returned. load lets the async request framework drive
 * confirm.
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

class ConfirmPaymentExecutor implements RequestLoader<Void> {

    /**
     * Created on first request and then shared; the class has no fields, so every caller uses the
     * same stateless object.
     */
    private static ConfirmPaymentExecutor instance;

    private ConfirmPaymentExecutor() {
    }

    public static ConfirmPaymentExecutor getInstance() {

        if (instance == null) {
            instance = new ConfirmPaymentExecutor();
        }

        return instance;
    }

    @Override
    public Void load(List<NameValuePair> parameters) throws FilmNetException {
        return confirm(parameters);
    }

    public Void confirm(List<NameValuePair> parameters) throws FilmNetException {

        String response = HttpHelper.getRequest("services/payment/mcipaymentconfirm.ashx", parameters);

        // The anonymous TypeToken subclass keeps the generic argument that erasure would drop, so
        // Gson knows to build ApiResponse<Void>.
        Type resultType = new TypeToken<ApiResponse<Void>>() {
        }.getType();
        ApiResponse<Void> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson
                (response, resultType);

        // Server-side failures become a thrown exception, which reaches the task's listener as
        // onError rather than as a normal result.
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }

        return apiResponse.getResult();
    }

}
