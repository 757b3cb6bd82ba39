/*
 * Holds one parsed search response: a list for each kind of content, plus the server's total
 * counts, which are kept apart from the list sizes and used by paging code as totals. Only @Expose
 * fields are filled, because the parsers here build Gson with
 * excludeFieldsWithoutExposeAnnotation. getPersons and getItems reshape the raw lists. The first
 * gives a plain person list for paged tabs, and the second gives a flat row list with section
 * headers for the adapter.
 */
package com.minedor.tvnet.activity.search.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.remoteicon.NavbarItem;
import com.minedor.tvnet.activity.master.bannerimage.CategoryItem;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.person.Person;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {


    @Expose
    @SerializedName("movies")
    private ArrayList<MovieInfo> movieList;
    @Expose
    @SerializedName("moviesCount")
    private int movieCount;
    @Expose
    @SerializedName("persons")
    private ArrayList<SearchGroup<Person>> personGroupList;
    @Expose
    @SerializedName("personsCount")
    private int personCount;
    @Expose
    @SerializedName("genres")
    private ArrayList<SearchGroup<CategoryItem>> genreGroupList;
    @Expose
    @SerializedName("genresCount")
    private int genresCount;
    @Expose
    @SerializedName("categories")
    private ArrayList<SearchGroup<NavbarItem>> categoryGroupList;
    @Expose
    @SerializedName("categoriesCount")
    private int categoryCount;
    @Expose
    @SerializedName("packages")
    private ArrayList<MovieInfo> packageList;
    @Expose
    @SerializedName("packagesCount")
    private int packageCount;
    @Expose
    @SerializedName("serials")
    private ArrayList<MovieInfo> serials;
    @Expose
    @SerializedName("serialsCount")
    private int serialCount;

    @Nullable
    public ArrayList<MovieInfo> getMovies(){
        return movieList;
    }

    public int getMovieCount() {
        return movieCount;
    }

    @Nullable
    public ArrayList<MovieInfo> getPackages(){
        return packageList;
    }

    public int getPackageCount() {
        return packageCount;
    }

    @Nullable
    public ArrayList<MovieInfo> getSerials() {
        return serials;
    }

    public int getSerialCount() {
        return serialCount;
    }

    /**
     * Unwraps each SearchGroup into its Person. Returns null when the persons key was absent and
     * an empty list when it was present but empty.
     */
    @Nullable
    public ArrayList<Person> getPersons(){

        ArrayList<Person> personList = null;
        if(personGroupList != null){
            personList = new ArrayList<>();
            for(SearchGroup<Person> personSearchGroup : personGroupList){
                personList.add(personSearchGroup.getGroup());
            }
        }
        return personList;
    }

    public int getPersonCount() {
        return personCount;
    }

    /**
     * Sections come in a fixed order of movies, serials, packages, persons, and a header row is
     * added only for a non-empty list, so no header stands alone. For 2 movies, no serials and 1
     * package the result is header, movie, movie, header, package: 5 rows. Genre and category
     * groups are not listed.
     */
    public ArrayList<SearchItem> getItems(Context context){
        ArrayList<SearchItem> items = new ArrayList<>();


        if(movieList != null && movieList.size() != 0){
            items.add(new SearchItem(context.getString(R.string.movies)));
            for(MovieInfo mi : movieList){
                items.add(new SearchItem(mi, 4));
            }
        }
        if(serials != null && serials.size() != 0){
            items.add(new SearchItem(context.getString(R.string.serials)));
            for(MovieInfo mi : serials){
                items.add(new SearchItem(mi, 16));
            }
        }
        if(packageList != null && packageList.size() != 0){
            items.add(new SearchItem(context.getString(R.string.packages)));
            for(MovieInfo mi : packageList){
                items.add(new SearchItem(mi, 8));
            }

        }
        if(personGroupList != null && personGroupList.size() != 0){
            items.add(new SearchItem(context.getString(R.string.persons)));
            for(SearchGroup<Person> personSearchGroup : personGroupList){
                items.add(new SearchItem(personSearchGroup.getGroup()));
            }
        }


        return items;
    }
}
