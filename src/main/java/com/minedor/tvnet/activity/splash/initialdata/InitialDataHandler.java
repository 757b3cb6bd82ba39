/*
 * Fetches the startup data. load forwards its list to fetchInitialData, which sends the pairs to
 * "initialHandler.ashx" and parses the JSON reply into an ApiResponse wrapper, reading only
 * @Expose fields. It returns the wrapped InitialData, or throws the wrapper's exception when the
 * reply reports an error. getInstance creates one instance lazily.
 */
package com.minedor.tvnet.activity.splash.initialdata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class InitialDataHandler implements RequestLoader {
    private static final String TAG = InitialDataHandler.class.getName();
    private static InitialDataHandler instance;

    @Override
    public Object load(List list) throws FilmNetException {
        return fetchInitialData(list);
    }

    private InitialDataHandler() {

    }

    public static InitialDataHandler getInstance() {

        if (instance == null) {
            instance = new InitialDataHandler();
        }
        return instance;
    }

    public InitialData fetchInitialData(List<NameValuePair> nameValuePairs) throws FilmNetException {

        String response = HttpHelper.getRequest("initialHandler.ashx", nameValuePairs);

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // The anonymous TypeToken subclass keeps ApiResponse<InitialData> as a full generic type
        // at runtime, so Gson builds the nested result as InitialData.
        Type type = new TypeToken<ApiResponse<InitialData>>() {
        }.getType();
        ApiResponse<InitialData> result = gson.fromJson(response, type);
        if (result.hasError())
            throw result.toException();
        return result.getResult();

    }


}
