/*
 * Fetches one page of a person's films from services/v2/filmlistv2.ashx, asking for size items
 * from offset start with category, genre and group all set to 0. Each call first resets totalCount
 * to 0 and stores the count from the reply only on success, so the total reads 0 while a request
 * runs or after it fails. Failures, checked ones included, leave loadPage unwrapped through
 * rethrow.
 */
package com.minedor.tvnet.activity.person;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads pages of a person's films. The person id must be set before loadPage is called; one
 * instance is shared per person id.
 */
public class PersonFilmLoader implements PageLoader<MovieInfo> {
    /**
     * Instances are keyed by person id; this class adds entries and never removes them.
     */
    private static SparseArray<PersonFilmLoader> instances = new SparseArray<>();

    private int totalCount = 0;
    /**
     * Not set by getInstance, so a new instance asks for person 0 until setPersonId is called.
     */
    private int personId;

    public static PersonFilmLoader getInstance(int personId) {
        if (instances.get(personId) == null) {
            instances.put(personId, new PersonFilmLoader());
        }
        return instances.get(personId);
    }

    private PersonFilmLoader() {
        // Intentially empty
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getTotalCount() {
        return totalCount;
    }


    @Override
    public List<MovieInfo> loadPage(int start, int size, MovieInfo preFilm, MovieInfo postFilm) {
        try {
            totalCount = 0;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("category", "0"));
            params.add(new BasicNameValuePair("genre", "0"));
            params.add(new BasicNameValuePair("group", "0"));
            params.add(new BasicNameValuePair("person", String.valueOf(personId)));
            params.add(new BasicNameValuePair("size", String.valueOf(size)));
            // offset is the start index: for example, start 60 with size 60 asks for the second
            // page of 60 films.
            params.add(new BasicNameValuePair("offset", String.valueOf(start)));

            String response = HttpHelper.getRequest("services/v2/filmlistv2.ashx", params);

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Type type = new TypeToken<ApiResponse<List<MovieInfo>>>() {
            }.getType();

            // The raw ApiResponse makes getResult return Object, hence the unchecked cast below;
            // the TypeToken still makes Gson build a List<MovieInfo>.
            ApiResponse apiResponse = gson.fromJson(response, type);

            if (apiResponse.hasError()) {
                throw apiResponse.toException();
            }

            totalCount = apiResponse.getCount();
            return (List<MovieInfo>) apiResponse.getResult();
        } catch (Throwable thrown) {
            // Choosing RuntimeException for T lets the compiler accept this throw, while at
            // runtime the original throwable is thrown unchanged and no value is ever returned.
            throw PersonFilmLoader.<RuntimeException>rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them on loadPage
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast do nothing at runtime, so the throwable is neither wrapped nor
        // converted.
        throw (T) thrown;
    }
}
