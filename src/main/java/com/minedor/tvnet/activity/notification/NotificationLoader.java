/*
 * Fetches one page of notifications from notificationHandler.ashx for a given offset and size,
 * parses the JSON reply with Gson and remembers the count the server reports. A single lazily
 * created instance is shared, so NotificationActivity reads the same total that the latest
 * successful page set.
 */
package com.minedor.tvnet.activity.notification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationLoader implements PageLoader<NotificationItem> {

    private static NotificationLoader instance;

    /**
     * 0 until the first successful load. Unlike the movie loaders, it is not cleared before a
     * request, so a failed request leaves the previous count.
     */
    private int total = 0;

    private NotificationLoader() {

    }

    public static NotificationLoader getInstance(){
        if(instance == null){
            instance = new NotificationLoader();
        }
        return instance;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public List<NotificationItem> loadPage(int offset,
                                           int size,
                                           NotificationItem firstItem,
                                           NotificationItem lastItem) throws FilmNetException {
        List<NameValuePair> parameters = new ArrayList<>();
        // The same constant lastNotification value is sent with every request; only size and
        // offset change.
        parameters.add(new BasicNameValuePair("lastNotification", "2010-01-01 00:00:00"));
        parameters.add(new BasicNameValuePair("size", String.valueOf(size)));
        parameters.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        String response = HttpHelper.getRequest("notificationHandler.ashx",
                parameters);
        TypeToken<ApiResponse<List<NotificationItem>>> responseType = new TypeToken<ApiResponse<List<NotificationItem>>>() {
        };
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ApiResponse<List<NotificationItem>> apiResponse = gson.fromJson(response, responseType.getType());
        // An error reply is thrown as FilmNetException and leaves total unchanged.
        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }
        total = apiResponse.getCount();
        return apiResponse.getResult();
    }
}
