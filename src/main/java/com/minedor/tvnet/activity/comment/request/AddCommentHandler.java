/*
 * Submits a comment by sending the given name-value pairs to the "AddCommentHandler.ashx" endpoint
 * through HttpHelper.getRequest. It parses the JSON reply into an ApiResponse of Boolean, then
 * either returns its result or throws the exception the response builds. A single lazily created
 * instance acts as a RequestLoader, and its load method simply delegates to submitComment.
 */
package com.minedor.tvnet.activity.comment.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class AddCommentHandler implements RequestLoader {

    private static AddCommentHandler instance;

    @Override
    public Object load(List data) throws FilmNetException {
        return submitComment(data);
    }

    private AddCommentHandler() {

    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static AddCommentHandler getInstance() {
        if (instance == null) {
            instance = new AddCommentHandler();
        }

        return instance;
    }

    public Boolean submitComment(List<NameValuePair> data) throws FilmNetException {
        String json = HttpHelper.getRequest("AddCommentHandler.ashx", data);

        // Gson only reads fields marked with @Expose, so any ApiResponse field without the
        // annotation stays at its default after parsing.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        ApiResponse<Boolean> response = gson.fromJson(json, new TypeToken<ApiResponse<Boolean>>() {
        }.getType());

        // A reported server error becomes a thrown FilmNetException, so callers only ever receive
        // a result from a successful response.
        if (response.hasError()) {
            throw response.toException();
        }

        return response.getResult();
    }
}
