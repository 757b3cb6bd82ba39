package com.minedor.tvnet.activity.banner;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.network.UrlBuilder;

import java.io.Serializable;

/**
 * A banner: an image that opens a movie, serial or package, or a URL. Position 3 marks the banner
 * shown inside a home row.
 */
public class BannerItem implements Serializable {

    @Expose
    @SerializedName("position")
    private int position;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("portraitImage")
    private String portraitImage;
    @Expose
    @SerializedName("movie")
    private MovieInfo movie;
    @Expose
    @SerializedName("url")
    private String url;
    /**
     * 0 opens the URL outside the app; other values open it in WebViewActivity with that type.
     */
    @Expose
    @SerializedName("urlType")
    private int urlType;

    public int getPosition() {
        return position;
    }

    /**
     * Full image URL for the given width; portrait screens get the portrait image when there is
     * one.
     */
    public String buildImageUrl(int widthPx, boolean portrait) {
        // A missing or empty portrait image falls back to the main image.
        String name = portrait && !TextUtils.isEmpty(portraitImage) ? portraitImage : image;
        // The name is appended as it is, without encoding; a.jpg at width 1080 ends the URL with
        // a.jpg&w=1080.
        return UrlBuilder.getImageHandlerUrl() + name + "&w=" + widthPx;
    }

    public MovieInfo getMovie() {
        return movie;
    }

    public boolean hasUrl() {
        // A null or empty URL counts as none.
        return !TextUtils.isEmpty(url);
    }

    public String getUrl() {
        return url;
    }

    public boolean hasLinkType() {
        // 0 is also the value left when the answer carries no urlType.
        return urlType != 0;
    }

    public int getUrlType() {
        return urlType;
    }
}
