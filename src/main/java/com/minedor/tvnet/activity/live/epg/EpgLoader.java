/*
 * Holds one shared asynchronous request that runs EpgFetcher and reports to the listener set most
 * recently. It starts with no listener, so EpgActivity sets itself before any execute call.
 */
package com.minedor.tvnet.activity.live.epg;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class EpgLoader extends AsyncRequest<EpgResponse> {
    private static EpgLoader instance;

    private EpgLoader(RequestLoader<EpgResponse> requestLoader, ResultListener<EpgResponse> listener) {
        super(requestLoader, listener);
    }

    public static EpgLoader getInstance() {
        if (instance == null) {
            instance = new EpgLoader(EpgFetcher.getInstance(), null);
        }
        return instance;
    }
}
