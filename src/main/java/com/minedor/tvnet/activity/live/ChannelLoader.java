/*
 * Downloads the full live channel list in one request and returns it as a page for the channel
 * cache. loadPage ignores its index, capacity and boundary arguments, so every page request calls
 * the same endpoint with an empty parameter list. The JSON is parsed into the response envelope,
 * which either has its error thrown or its channel list returned.
 */
package com.minedor.tvnet.activity.live;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class ChannelLoader implements PageLoader<Channel> {
    private static ChannelLoader instance;

    public static ChannelLoader getInstance() {
        if (instance == null)
            instance = new ChannelLoader();
        return instance;
    }

    private ChannelLoader() {
    }

    @Override
    public List<Channel> loadPage(int startIndex, int pagingCapacity, Channel start, Channel end) throws FilmNetException {
        String jsonString = HttpHelper.getRequest("LiveHandler.ashx", new ArrayList());
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // The TypeToken keeps the nested generic type, so Gson can build an
        // ApiResponse<List<Channel>>.
        Type listType = new TypeToken<ApiResponse<List<Channel>>>() {
        }.getType();

        ApiResponse<List<Channel>> response = gson.fromJson(jsonString, listType);
        if (response.hasError())
            throw response.toException();

        return response.getResult();
    }
}
