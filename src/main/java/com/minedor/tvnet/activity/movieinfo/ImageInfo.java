/*
 * Gson model of an image's pixel size and relative path. Helpers build image-handler URLs carrying
 * optional h and w query parameters. Other helpers scale one dimension from the other while
 * keeping the aspect ratio.
 */
package com.minedor.tvnet.activity.movieinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.network.UrlBuilder;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    @SerializedName("height")
    @Expose
    int height;

    @SerializedName("width")
    @Expose
    int width;

    @SerializedName("url")
    @Expose
    String name;

    public static String buildSizedUrl(String url, int width, int height) {
        // Parameters are appended with '&', e.g. path "a.jpg", width 300, height 200 gives the
        // handler URL + "a.jpg&h=200&w=300".
        return prependBaseUrl(url) + "&h=" + height + "&w=" + width;
    }

    public static String prependBaseUrl(String relativeUrl) {
        return UrlBuilder.getImageHandlerUrl() + relativeUrl;
    }

    public String getUrl() {
        return name;
    }

    public int getScaledWidth(int toHeight) {
        return getScaledWidth(toHeight, false);
    }

    public int getScaledWidth(int toHeight, boolean force) {
        // Unless forced, the image is never scaled up: a target at or above the stored height
        // returns the stored width. Example: for 400x300 with toHeight 150, (400/300)*150 = 200;
        // with toHeight 600, the result is 400.
        return (!force && toHeight >= height) ? width : (int) (((float) width / height) * toHeight);
    }

    public int getScaledHeight(int toWidth) {
        return getScaledHeight(toWidth, false);
    }

    public int getScaledHeight(int toWidth, boolean force) {
        // Mirror of getScaledWidth, e.g. for 400x300 with toWidth 200, (300/400)*200 = 150; a
        // toWidth of 400 or more returns 300.
        return (!force && toWidth >= width) ? height : (int) (((float) height / width) * toWidth);
    }

    public String getSizedUrl(int width, int height) {
        return buildSizedUrl(name, width, height);
    }

    public String getDefaultSizedUrl() {
        return buildSizedUrl(name, width, height);
    }

    /**
     * Produces the same string as getUrlWithWidth, going through getDefaultUrl.
     */
    public String getWidthSuffixUrl(int width) {
        return getDefaultUrl(true) + "&w=" + width;
    }

    public String getDefaultUrl(boolean cache) {
        return prependBaseUrl(name);
    }

    public String getUrlWithWidth(int width) {
        return prependBaseUrl(name) + "&w=" + width;
    }
}
