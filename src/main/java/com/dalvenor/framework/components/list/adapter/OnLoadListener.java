/*
 * Told when a LoadableAdapter reload ends, and whether it succeeded.
 */
package com.dalvenor.framework.components.list.adapter;

import android.widget.Adapter;

public interface OnLoadListener {

    void onLoadComplete(Adapter adapter, boolean success);

}
