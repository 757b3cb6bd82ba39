/*
 * Fetches one movie's details synchronously. It appends dataOnly=true to the caller's parameters,
 * sends a GET through HttpHelper to filmHandler.ashx and parses the body as
 * ApiResponse<MovieInfo>. It then returns the result or throws the server's error. As a
 * RequestLoader, code that drives loaders can reach it through load.
 */
package com.minedor.tvnet.activity.movieinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MovieInfoLoader implements RequestLoader {

    private MovieInfoLoader()
    {

    }

    /**
     * Created on the first getInstance call and reused after that; the null check is not
     * synchronized.
     */
    private static MovieInfoLoader instance;

    public static MovieInfoLoader getInstance() {
        if (instance == null) {
            instance = new MovieInfoLoader();
        }
        return instance;
    }

    @Override
    public Object load(List params) {
        // The raw list is handed on as a List<NameValuePair> without a check, so callers must pass
        // NameValuePair elements.
        return fetchMovieInfo(params);
    }

    public MovieInfo fetchMovieInfo(final List<NameValuePair> params) {
        try {
            List<NameValuePair> requestParams = params;
            if (requestParams == null) {
                requestParams = new ArrayList<>();
            }
            // The pair is added to the caller's own list, so passing the same list again adds
            // dataOnly a second time.
            requestParams.add(new BasicNameValuePair("dataOnly", "true"));
            String response = HttpHelper.getRequest("filmHandler.ashx", requestParams);
            // Only @Expose fields are mapped, matching the annotations on the model classes.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // The anonymous TypeToken subclass keeps the generic ApiResponse<MovieInfo> type that
            // erasure would otherwise drop.
            Type responseType = new TypeToken<ApiResponse<MovieInfo>>() {
            }.getType();
            ApiResponse<MovieInfo> apiResponse = gson.fromJson(response, responseType);
            // A server-reported error becomes an exception instead of a returned result.
            if (apiResponse.hasError()) {
                throw apiResponse.toException();
            }
            return apiResponse.getResult();
        } catch (Throwable throwable) {
            // Checked exceptions from the request or parsing leave this method unchanged, although
            // it declares none; the throw keyword only satisfies the compiler, since sneakyThrow
            // never returns.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so any Throwable passes through as it is.
        throw (T) throwable;
    }
}
