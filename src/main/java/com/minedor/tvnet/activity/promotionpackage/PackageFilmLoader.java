/*
 * Fetches one page of a package's films from the film list service and parses the JSON reply into
 * MovieInfo objects. It keeps one loader per package id, and remembers the server's total count so
 * PackageActivity's scroll listener can tell whether more pages remain.
 */
package com.minedor.tvnet.activity.promotionpackage;

import android.util.SparseArray;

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

public class PackageFilmLoader implements PageLoader<MovieInfo> {

    private static SparseArray<PackageFilmLoader> instances = new SparseArray<>();

    /**
     * Not set by getInstance. The caller must call setPackageId before any page is loaded.
     */
    private int packageId;
    private int totalCount = 0;

    private PackageFilmLoader() {
    }

    public static PackageFilmLoader getInstance(int packageId) {
        if (instances.get(packageId) == null) {
            instances.put(packageId, new PackageFilmLoader());
        }

        return instances.get(packageId);
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public List<MovieInfo> loadPage(int offset, int limit, MovieInfo firstItem, MovieInfo lastItem) throws FilmNetException {
        // Reset first, so a failed request leaves 0. The scroll listener treats 0 as unknown and
        // keeps paging.
        totalCount = 0;
        List<NameValuePair> pairs = new ArrayList<>();
        // Category, genre and group are fixed at 0, so only packageId, size and offset filter the
        // list.
        pairs.add(new BasicNameValuePair("category", "0"));
        pairs.add(new BasicNameValuePair("genre", "0"));
        pairs.add(new BasicNameValuePair("group", "0"));
        pairs.add(new BasicNameValuePair("packageId", String.valueOf(packageId)));
        pairs.add(new BasicNameValuePair("size", String.valueOf(limit)));
        pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        String response = HttpHelper.getRequest("services/v2/filmlistv2.ashx", pairs);
        // Gson reads only fields marked with @Expose. A reply with an error flag is thrown as its
        // exception; otherwise the count is stored and the list returned.
        ApiResponse<List<MovieInfo>> movies = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<List<MovieInfo>>>() {
        }.getType());
        if (movies.hasError()) {
            throw movies.toException();
        } else {
            totalCount = movies.getCount();
            return movies.getResult();
        }

    }
}
