/*
 * Loads one page of search results for a single content type from the search service and records
 * the server's total for that type in count. Instances are shared per type through a static
 * SparseArray, so setKeyword on the shared object changes what every later loadPage for that type
 * sends. The type chosen at creation decides both the type parameter and which list and count are
 * read from the response.
 */
package com.minedor.tvnet.activity.search.result;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.search.model.SearchResult;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchDataSource<T> implements PageLoader<T> {
    private static SparseArray<SearchDataSource> instances = new SparseArray<SearchDataSource>();
    private String keyword;
    private int type;
    private int count;


    private SearchDataSource() {
    }

    /**
     * The type is stored only when the instance is first made, so later calls for that type get
     * the same object unchanged.
     */
    public static SearchDataSource getInstance(int type) {
        if (instances.get(type) == null) {
            SearchDataSource instance = new SearchDataSource();
            instances.put(type, instance);
            instances.get(type).type = type;
        }

        return instances.get(type);
    }

    public int getCount() {
        return count;
    }

    @Override
    @SneakyThrows
    public List<T> loadPage(int offset, int size, T previousItem, T nextItem) {
        List<T> results = null;
        // Reset before the request, so if the call or the parse throws, getCount reports 0 rather
        // than a stale total.
        count = 0;
        List<NameValuePair> filters = new ArrayList<>();
        // For offset 20, size 10 and type 4, this sends size=10, offset=20, type=4, the current
        // keyword and ContentSize=0.
        filters.add(new BasicNameValuePair("size", String.valueOf(size)));
        filters.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        filters.add(new BasicNameValuePair("type", String.valueOf(type)));
        filters.add(new BasicNameValuePair("keyword", this.keyword));
        filters.add(new BasicNameValuePair("ContentSize", "0"));


        String jsonResult;

        jsonResult = HttpHelper.getRequest("services/v2/searchv2.ashx", filters);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type tp = new TypeToken<ApiResponse<SearchResult>>() {
        }.getType();
        ApiResponse<SearchResult> response = gson.fromJson(jsonResult, tp);

        // Any checked exception from the request or from here leaves loadPage through SneakyThrows
        // without being declared.
        if (response.hasError()) {
            throw response.toException();
        }


        // Picks the list and total for this instance's type; any other type leaves results null
        // and count 0. The cast is unchecked, so callers must use the element type that matches
        // the code: Person for 32 and MovieInfo otherwise.
        switch (type) {
            case 4:
                count = response.getResult().getMovieCount();
                results = (List<T>) response.getResult().getMovies();
                break;
            case 8:
                count = response.getResult().getPackageCount();
                results = (List<T>) response.getResult().getPackages();
                break;
            case 16:
                count = response.getResult().getSerialCount();
                results = (List<T>) response.getResult().getSerials();
                break;
            case 32:
                count = response.getResult().getPersonCount();
                results = (List<T>) response.getResult().getPersons();
                break;
        }
        return results;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
