/*
 * Runs a RequestLoader on a background thread through a fresh AsyncTask for each execute call. The
 * outcome is reported on the main thread to a ResultListener, a ResultCallback, or both. An
 * exception from load becomes the task's result, and onPostExecute tells failure from success by
 * checking for an Exception. The listener and callback are read only when the result arrives, so
 * setters called in between decide who is told.
 */
package com.dalvenor.framework.components.data.async;

import android.os.AsyncTask;
import android.os.Build;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 *
 * @param <T> Type of the result
 */
public class AsyncRequest<T> {

    RequestLoader<T> loader;
    ResultListener<T> resultListener;
    ResultCallback<T> resultCallback;

    public AsyncRequest(RequestLoader<T> loader, ResultListener<T> resultListener) {
        this.loader = loader;
        this.resultListener = resultListener;
    }

    public AsyncRequest(RequestLoader<T> loader, ResultCallback<T> resultCallback) {
        this.loader = loader;
        this.resultCallback = resultCallback;
    }

    public void execute(final List<NameValuePair> params) {
        executeWithTag(params, null);
    }

    /**
     * The tag is handed back untouched, and only to the ResultCallback, so callers can match
     * replies to requests.
     */
    public void executeWithTag(final List<NameValuePair> params, final Object tag) {
        AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    return loader.load(params);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (resultListener != null) {
                    // A loader that returns an Exception object as its value is reported as a
                    // failure too.
                    if (result instanceof Exception) {
                        resultListener.onError((Exception)result);
                    } else {
                        resultListener.onSuccess((T)result);
                    }
                }

                if (resultCallback != null) {
                    if (result instanceof Exception) {
                        resultCallback.onFailure(AsyncRequest.this, params, tag, (Exception)result);
                    } else {
                        resultCallback.onSuccess(AsyncRequest.this, params, tag, (T)result);
                    }
                }

            }
        };

        // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
        // executor is chosen to let requests run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public void setLoader(RequestLoader<T> loader) {
        this.loader = loader;
    }

    public void setResultListener(ResultListener<T> resultListener) {
        this.resultListener = resultListener;
    }

    public void setResultCallback(ResultCallback<T> resultCallback) {
        this.resultCallback = resultCallback;
    }
}
