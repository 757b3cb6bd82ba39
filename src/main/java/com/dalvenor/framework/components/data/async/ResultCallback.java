/*
 * Receives an AsyncRequest outcome together with the request, its parameters and the caller's tag.
 */
package com.dalvenor.framework.components.data.async;

import java.util.List;

import org.apache.http.NameValuePair;

public interface ResultCallback<T> {
    void onFailure(AsyncRequest<T> request, List<NameValuePair> params, Object tag, Exception ex);
    void onSuccess(AsyncRequest<T> request, List<NameValuePair> params, Object tag, T result);
}
