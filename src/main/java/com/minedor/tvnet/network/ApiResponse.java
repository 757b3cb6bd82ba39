/*
 * Gson fills these fields from the JSON envelope; when the parser excludes fields without @Expose,
 * all five are still read.
 */
package com.minedor.tvnet.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.FilmNetException;

/**
 * Envelope of every server answer: the result, the whole total for lists, and the error state.
 */
public class ApiResponse<T> {
    @Expose
    @SerializedName("result")
    T result;
    /**
     * Zero when the answer has no count field.
     */
    @Expose
    @SerializedName("count")
    int count;
    @Expose
    @SerializedName("hasError")
    boolean hasError;
    @Expose
    @SerializedName("errorCode")
    int errorCode;
    /**
     * HttpHelper reads this field directly from a raw parse.
     */
    @Expose
    @SerializedName("errorMessage")
    String errorMessage;

    public T getResult() {
        return result;
    }

    public int getCount() {
        return count;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * Builds the exception from the server's code and message; nothing is thrown here.
     */
    public FilmNetException toException() {
        return new FilmNetException(errorCode, errorMessage);
    }
}
