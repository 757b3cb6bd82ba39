package com.minedor.tvnet.activity.splash.homepage;

import android.util.SparseArray;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

/**
 * Per-tab cache of home page data, holding one instance for each tab position.
 */
public class HomePageCache extends AsyncRequest<HomePageData> {

    private HomePageData data;
    private static SparseArray<HomePageCache> instances = new SparseArray<>();

    /**
     * Despite its name, this stores the data itself, not a loader.
     */
    public void setLoader(HomePageData homePageData) {
        this.data=homePageData;
    }

    public HomePageData getData() {
        return data;
    }

    /**
     * Creates the entry for a tab on first use; the SparseArray is not thread-safe.
     */
    public static HomePageCache getInstance(int tabPosition) {
        if (instances.get(tabPosition) == null)
            instances.put(tabPosition, new HomePageCache(null, null));

        return instances.get(tabPosition);
    }

    private HomePageCache(RequestLoader<HomePageData> loader, ResultListener<HomePageData> listener) {
        super(loader, listener);

    }

}
