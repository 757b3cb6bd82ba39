/*
 * Holds one section of the home page, filled by Gson from the JSON keys named in each
 * @SerializedName. A section can carry a titled movie list, one featured movie with its own
 * header, and banners. The category, group and genre ids together act as the filter for the list.
 * There are no setters, so values change only through deserialization. HomeItemView hides each
 * part whose data is missing.
 */
package com.minedor.tvnet.activity.home.homefagment.homeitem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.banner.BannerItem;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.io.Serializable;
import java.util.List;

public class HomeItem implements Serializable {

    @Expose
    @SerializedName("ListHeader")
    private String listHeader;

    @Expose
    @SerializedName("Content")
    private List<MovieInfo> movieList;

    @Expose
    @SerializedName("ContentSize")
    private int contentSize;

    /**
     * This id, the genre id and the category id are always passed together as one list filter.
     */
    @Expose
    @SerializedName("GroupId")
    private int listGroupId;

    @Expose
    @SerializedName("GenreId")
    private int listGenreId;

    @Expose
    @SerializedName("CategoryId")
    private int listCategoryId;

    /**
     * Null hides the featured-movie block and leaves its click targets unwired.
     */
    @Expose
    @SerializedName("movie")
    private MovieInfo movie;

    /**
     * HomeItemView shows only a banner whose position is 3.
     */
    @Expose
    @SerializedName("Banners")
    private List<BannerItem> bannerList;

    @Expose
    @SerializedName("MovieHeader")
    private String movieHeader;

    public String getListHeader() {
        return listHeader;
    }

    public int getListCategoryId() {
        return listCategoryId;
    }

    public int getListGroupId() {
        return listGroupId;
    }

    public int getListGenreId() {
        return listGenreId;
    }

    public List<BannerItem> getBanners() {
        return bannerList;
    }

    public List<MovieInfo> getMovieList() {
        return movieList;
    }

    public int getContentSize() {
        return contentSize;
    }

    public MovieInfo getMovie() {
        return movie;
    }

    public String getMovieHeader() {
        return movieHeader;
    }

}
