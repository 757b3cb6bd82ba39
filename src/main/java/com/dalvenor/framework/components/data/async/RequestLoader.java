/*
 * Computes a result from request parameters on AsyncRequest's background thread; any exception it
 * throws becomes a failure report.
 */
package com.dalvenor.framework.components.data.async;

import com.minedor.tvnet.FilmNetException;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestLoader<T> {
    T load(List<NameValuePair> params) throws FilmNetException, IOException;
}
