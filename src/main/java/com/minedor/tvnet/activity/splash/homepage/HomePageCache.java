/*
 * Keeps home page data per tab. getInstance looks up the instance for a tab id in a static
 * SparseArray, and creates and stores one with no loader or listener when none is there. setData
 * and getData hold that tab's data, which stays null until set.
 */
package com.minedor.tvnet.activity.splash.homepage;

import android.util.SparseArray;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

/**
 * Per-tab cache of home page data, holding one instance for each tab id.
 */
public class HomePageCache extends AsyncRequest<HomePageData> {

    private HomePageData data;
    private static SparseArray<HomePageCache> instances = new SparseArray<>();

    public void setData(HomePageData homePageData) {
        this.data=homePageData;
    }

    public HomePageData getData() {
        return data;
    }

    public static HomePageCache getInstance(int tabId) {
        // A tab id seen for the first time gets a new entry, and later calls with the same id, say
        // 3, return that same stored object.
        if (instances.get(tabId) == null)
            instances.put(tabId, new HomePageCache(null, null));

        return instances.get(tabId);
    }

    private HomePageCache(RequestLoader<HomePageData> loader, ResultListener<HomePageData> listener) {
        super(loader, listener);

    }

}
