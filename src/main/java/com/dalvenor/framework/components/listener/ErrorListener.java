/*
 * A single callback through which an exception is reported.
 */
package com.dalvenor.framework.components.listener;

public interface ErrorListener {
    void onError(Exception ex);
}
