/*
 * Performs the blocking guide request for the shared loader. A single instance holds the date
 * chosen on screen and adds it to each request's parameters. The JSON reply is parsed into an
 * ApiResponse wrapper, an error reply becomes an exception, and otherwise the EpgResponse inside
 * is returned.
 */
package com.minedor.tvnet.activity.live.epg;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EpgFetcher implements RequestLoader {

    private static EpgFetcher instance;

    private String date;

    private EpgFetcher() {

    }

    @Override
    public Object load(List list) {
        return fetch(list);
    }

    public static EpgFetcher getInstance() {
        if (instance == null) {
            instance = new EpgFetcher();
        }
        return instance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public EpgResponse fetch(List<NameValuePair> params) {
        try {
            // An empty or null date sends no date parameter. When a date is set it is appended to
            // the caller's list itself, not to a copy.
            if (!TextUtils.isEmpty(date)) {
                if (params == null) {
                    params = new ArrayList<>();
                }
                params.add(new BasicNameValuePair("date", date));
            }
            String json = HttpHelper.getRequest("services/live/epg.ashx", params);
            // Only @Expose fields are read, so any new field on EpgItem or EpgResponse needs that
            // annotation to be filled.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Type responseType = new TypeToken<ApiResponse<EpgResponse>>() {}.getType();
            ApiResponse<EpgResponse> apiResponse = gson.fromJson(json, responseType);
            if (apiResponse.hasError()) {
                throw apiResponse.toException();
            }
            return apiResponse.getResult();
        } catch (Throwable t) {
            throw EpgFetcher.<RuntimeException>sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
