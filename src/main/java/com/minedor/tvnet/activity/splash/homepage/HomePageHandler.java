/*
 * Fetches home page data from the server. load hands its list to fetchHomePage, which appends a
 * page size, sends the request and parses the JSON reply into an ApiResponse wrapper. It then
 * returns the wrapped HomePageData; an error reported by the server, or any other failure, is
 * rethrown unchanged through sneakyThrow, so load declares no checked exception.
 */
package com.minedor.tvnet.activity.splash.homepage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomePageHandler implements RequestLoader {

    @Override
    public Object load(List list) {
        return fetchHomePage(list);
    }


    public HomePageData fetchHomePage(List<NameValuePair> nameValuePairs) {
        try {
            final int size = 12;
            // The pair is added to the caller's own list, so that list must accept add and still
            // holds the size pair after the call.
            nameValuePairs.add(new BasicNameValuePair("size", String.valueOf(size)));
            String response = HttpHelper.getRequest("services/v2/homepagev2.ashx", nameValuePairs);

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Type type = new TypeToken<ApiResponse<HomePageData>>() {
            }.getType();
            ApiResponse<HomePageData> result = gson.fromJson(response, type);
            if (result.hasError())
                throw result.toException();
            return result.getResult();

        } catch (Throwable throwable) {
            // sneakyThrow always throws; the throw keyword here only tells the compiler that the
            // method ends at this point.
            throw sneakyThrow(throwable);
        }

    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
