/*
 * Loads pages of recommended movies for one movie id from services/v2/Recommendedv2.ashx, keeping
 * one loader per id in a static SparseArray. loadPage sends size, offset and Id as parameters,
 * parses the JSON envelope and returns its result list while storing the envelope's count; release
 * removes the loader from the registry so a later getInstance builds a new one.
 */
package com.minedor.tvnet.activity.movieinfo.recommended;

import android.util.SparseArray;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendedSource implements PageLoader<MovieInfo> {
    private static SparseArray<RecommendedSource> instances = new SparseArray<>();
    private int total;
    private int id;

    private RecommendedSource(int id) {
        this.id = id;
    }

    public static RecommendedSource getInstance(int id) {
        if (instances.get(id) != null) {
            return instances.get(id);
        }
        instances.put(id, new RecommendedSource(id));
        return instances.get(id);
    }


    @Override
    @SneakyThrows
    public List<MovieInfo> loadPage(int offset, int pageSize, MovieInfo start, MovieInfo end) {
        // Resetting first means a request that throws leaves total at 0 rather than the count from
        // an earlier page.
        total = 0;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("size", String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        params.add(new BasicNameValuePair("Id", String.valueOf(id)));

        String result = HttpHelper.getRequest("services/v2/Recommendedv2.ashx", params);

        ApiResponse<List<MovieInfo>> res = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(result, new TypeToken<ApiResponse<List<MovieInfo>>>() {
        }.getType());

        if (res.hasError())
            throw res.toException();

        total = res.getCount();

        return res.getResult();
    }


    public void release() {
        instances.remove(id);
    }
}
