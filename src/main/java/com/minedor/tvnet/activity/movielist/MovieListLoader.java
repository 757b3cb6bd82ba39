/*
 * Loads one page of movies at a time from the server for a given filter: category, group, genre,
 * purchase-list flag, wish-list flag and an optional search key. getInstance hands out one shared
 * loader per combination of the first five values, kept in a static map. The search key is set
 * afterwards on that shared instance and is not part of the map key. loadPage sends the filters
 * with offset and size, picks the endpoint by the two list flags, parses the JSON reply with Gson
 * and stores the server's count in total, which getTotal then reports to callers.
 */
package com.minedor.tvnet.activity.movielist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MovieListLoader implements PageLoader<MovieInfo> {

    @SuppressWarnings("unused")
    private static final String TAG = MovieListLoader.class.getName();

    /**
     * Grows by one entry per distinct key, and nothing in this class removes entries, so each
     * loader lives as long as the class.
     */
    private static HashMap<String, MovieListLoader> instances = new HashMap<>();

    private boolean inWishList = false;
    private boolean inPurchaseList = false;
    private int group = 0;
    private int category = 0;
    private int genre = 0;
    private int total = 0;
    /**
     * Unlike the other filters, this is not part of the instance key; null or empty means no
     * search.
     */
    private String searchKey;

    private MovieListLoader() {

    }

    /**
     * Returns the loader for this filter combination, creating it on first use. The key joins the
     * flags and ids. For example, wish list true, genre 3, group 5, category 7 gives
     * "true,false,3,5,7".
     */
    public static MovieListLoader getInstance(int category, int group, int genre, boolean inPurchaseList, boolean inWishList) {
        // one shared loader per combination of filter values
        String key = inWishList + "," + inPurchaseList + "," + genre + "," + group + "," + category;
        MovieListLoader instance;
        if (instances.get(key) == null) {
            instance = new MovieListLoader();
            instance.total = 0;
            instances.put(key, instance);
        } else {
            instance = instances.get(key);
        }
        instance.setCategory(category);
        instance.setGroup(group);
        instance.setGenre(genre);
        instance.setInPurchaseList(inPurchaseList);
        instance.setInWishList(inWishList);
        return instances.get(key);
    }

    private void setInWishList(boolean inWishList) {
        if (this.inWishList != inWishList) {
            this.inWishList = inWishList;
        }
    }

    private void setInPurchaseList(boolean inPurchaseList) {
        if (this.inPurchaseList != inPurchaseList) {
            this.inPurchaseList = inPurchaseList;
        }
    }

    public void setSearchKey(String value) {
        // Resets total whenever the key really changes: null to "a", "a" to "b" or "a" to null.
        // "a" to "a" and null to null keep it.
        if (searchKey == null && value != null || searchKey != null && !searchKey.equals(value)) {
            total = 0;
        }
        this.searchKey = value;
    }

    private void setGroup(int group) {
        if (this.group != group) {
            this.group = group;
        }
    }

    private void setCategory(int category) {
        if (this.category != category) {
            this.category = category;
        }
    }

    private void setGenre(int genre) {
        if (this.genre != genre) {
            this.genre = genre;
        }
    }

    public int getTotal() {
        return total;
    }

    @Override
    public List<MovieInfo> loadPage(int offset,
                                    int size,
                                    MovieInfo previousItem,
                                    MovieInfo nextItem) throws FilmNetException {
        // Cleared first so that if the request or the error check throws, getTotal reports 0
        // instead of the count from an earlier page or filter.
        total = 0;
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("category", String.valueOf(category)));
        parameters.add(new BasicNameValuePair("genre", String.valueOf(genre)));
        parameters.add(new BasicNameValuePair("group", String.valueOf(group)));
        // The purchase-list flag goes to the server under the name inVisitList.
        parameters.add(new BasicNameValuePair("inVisitList", String.valueOf(inPurchaseList)));
        parameters.add(new BasicNameValuePair("inWishList", String.valueOf(inWishList)));
        parameters.add(new BasicNameValuePair("size", String.valueOf(size)));
        parameters.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        // A null or empty key is left out of the query entirely.
        if (!TextUtils.isEmpty(searchKey)) {
            parameters.add(new BasicNameValuePair("searchKey", searchKey));
        }
        // Plain listings use the v2 endpoint. Purchase-list and wish-list queries use the other
        // handler.
        String response = !inPurchaseList && !inWishList ?
                HttpHelper.getRequest("services/v2/filmlistv2.ashx", parameters) : HttpHelper.getRequest("filmlistHandler2.ashx", parameters);
        TypeToken<ApiResponse<List<MovieInfo>>> tr = new TypeToken<ApiResponse<List<MovieInfo>>>() {
        };
        // Only MovieInfo fields marked with Expose are read from the reply.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ApiResponse<List<MovieInfo>> responses = gson.fromJson(response, tr.getType());
        if (responses.hasError()) {
            throw responses.toException();
        }
        // Set only after a reply without error.
        total = responses.getCount();
        return responses.getResult();
    }

    /**
     * Lets a caller overwrite the count; the next loadPage clears and replaces it anyway.
     */
    public void setTotal(int total) {
        this.total = total;
    }
}
