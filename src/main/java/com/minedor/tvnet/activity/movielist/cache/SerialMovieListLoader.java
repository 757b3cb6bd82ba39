/*
 * Loads pages of movies that belong to one serialId, with category fixed at 2 and genre and group
 * at 0, from the same v2 list endpoint as the general listing. Loaders are shared per integer
 * hashId in a static SparseArray. Callers get the instance, call setSerialId, then loadPage, and
 * read getTotal afterwards for the count the server reported.
 */
package com.minedor.tvnet.activity.movielist.cache;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SerialMovieListLoader implements PageLoader<MovieInfo> {

    private static SparseArray<SerialMovieListLoader> instances = new SparseArray<>();

    private int total = 0;
    /**
     * Defaults to 0 until setSerialId is called, and keeps its value across getInstance calls with
     * the same hashId.
     */
    private int serialId;

    private SerialMovieListLoader() {

    }

    public static SerialMovieListLoader getInstance(int hashId) {
        if (instances.get(hashId) == null) {
            SerialMovieListLoader instance = new SerialMovieListLoader();
            instances.put(hashId, instance);
        }
        return instances.get(hashId);
    }

    public void setSerialId(int serialId) {
        this.serialId = serialId;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public List<MovieInfo> loadPage(int offset,
                                    int size,
                                    MovieInfo previousItem,
                                    MovieInfo nextItem) throws FilmNetException {
        // Cleared before the request so a thrown error leaves getTotal at 0 rather than a stale
        // count.
        total = 0;
        List<NameValuePair> parameters = new ArrayList<>();
        // Filters are fixed here; only serialId, size and offset vary between calls.
        parameters.add(new BasicNameValuePair("category", "2"));
        parameters.add(new BasicNameValuePair("genre", String.valueOf(0)));
        parameters.add(new BasicNameValuePair("group", String.valueOf(0)));
        parameters.add(new BasicNameValuePair("serialId", String.valueOf(serialId)));
        parameters.add(new BasicNameValuePair("size", String.valueOf(size)));
        parameters.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        String response = HttpHelper.getRequest("services/v2/filmlistv2.ashx", parameters);
        TypeToken<ApiResponse<List<MovieInfo>>> tr = new TypeToken<ApiResponse<List<MovieInfo>>>() {
        };
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ApiResponse<List<MovieInfo>> responses = gson.fromJson(response, tr.getType());
        if (responses.hasError()) {
            throw responses.toException();
        }
        // Same reply format as the general movie list: an error becomes a FilmNetException,
        // otherwise the count is kept and the list returned.
        total = responses.getCount();
        return responses.getResult();
    }
}
