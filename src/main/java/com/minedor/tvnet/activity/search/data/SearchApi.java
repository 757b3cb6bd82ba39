/*
 * Fetches search results from the search service and turns the JSON envelope into a SearchResult,
 * or throws the envelope's error when it reports one. A single lazily created instance serves as
 * the RequestLoader, and its load simply forwards the parameters to search.
 */
package com.minedor.tvnet.activity.search.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.activity.search.model.SearchResult;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class SearchApi implements RequestLoader<SearchResult> {
    private static SearchApi instance;

    private SearchApi(){

    }

    public static SearchApi getInstance(){
        if (instance == null){
            instance = new SearchApi();
        }
        return instance;
    }

    @Override
    public SearchResult load(List<NameValuePair> list) throws FilmNetException {
        return search(list);
    }

    public SearchResult search(List<NameValuePair> filters) throws FilmNetException {
        String jsonResult = HttpHelper.getRequest("services/v2/searchv2.ashx", filters);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type type = new TypeToken<ApiResponse<SearchResult>>() {
        }.getType();
        ApiResponse<SearchResult> searchAutoComplete = gson.fromJson(jsonResult, type);
        if (searchAutoComplete.hasError()) {
            throw searchAutoComplete.toException();
        }
        return searchAutoComplete.getResult();
    }

}
