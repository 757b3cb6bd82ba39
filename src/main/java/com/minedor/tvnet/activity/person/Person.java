/*
 * Person record that Gson fills from its @Expose fields under the JSON keys Id, name, description
 * and Url, the last holding the image name. The getters turn that name into image URLs, either
 * through ImageInfo or by appending it and a width or height parameter to the image handler URL.
 */
package com.minedor.tvnet.activity.person;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.movieinfo.ImageInfo;
import com.minedor.tvnet.network.UrlBuilder;

import java.io.Serializable;

public class Person implements Serializable {
    @Expose
    @SerializedName("Id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("Url")
    private String imageName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return ImageInfo.prependBaseUrl(imageName);
    }

    public String getImageUrlForWidth(int width) {
        // For example, a width of 300 gives the handler URL, then the image name, then &w=300.
        return UrlBuilder.getImageHandlerUrl() + imageName + "&w=" + width;
    }

    public String getImageUrlForHeight(int height) {
        return UrlBuilder.getImageHandlerUrl() + imageName + "&h=" + height;
    }

    @Override
    public String toString() {
        // Returns the name, so the person shows as its name wherever it is turned into text.
        return name;
    }

}
