/*
 * Declares an AsyncRequest for a list of home items, with a static map of instances keyed by int
 * that clearCache empties. The constructor passes null for both superclass arguments.
 */
package com.minedor.tvnet.activity.home.homefagment;

import android.util.SparseArray;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.activity.home.homefagment.homeitem.HomeItem;

import java.util.List;

public class HomeListLoader extends AsyncRequest<List<HomeItem>> {
    private static SparseArray<HomeListLoader> instances = new SparseArray<>();

    public static void clearCache(){
        instances.clear();
    }

    protected HomeListLoader() {
        super(null, (ResultListener<List<HomeItem>>) null);
    }
}
