/*
 * Hooks around a load-more pass; performLoad runs off the UI thread.
 */
package com.dalvenor.framework.components.list.adapter;

public interface LoadCallback {
    void onPreLoad();

    boolean performLoad();

    void onPostLoad();
}
