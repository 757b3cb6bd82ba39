/*
 * Receives only the outcome of an AsyncRequest, without the request details.
 */
package com.dalvenor.framework.components.data.async;

public interface ResultListener<T> {
    void onError(Exception ex);
    void onSuccess(T result);
}
