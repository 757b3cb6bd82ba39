/*
 * Gson-mapped genre entry read from the JSON keys CategoryId, Url, ShowInNavbar, Id and Name. The
 * icon path is stored relative and is resolved against the server base URL each time it is asked
 * for.
 */
package com.minedor.tvnet.activity.master.bannerimage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.network.ServerConfig;

import java.io.Serializable;

/**
 * Gson model for a genre; its toString returns the name so adapters that call toString
 * show it directly.
 */
public class CategoryItem implements Serializable {

    @SerializedName("CategoryId")
    @Expose
    private int categoryId;

    @SerializedName("Url")
    @Expose
    private String iconUrl;

    @SerializedName("ShowInNavbar")
    @Expose
    private boolean showInNavbar;

    @SerializedName("Id")
    @Expose
    private int id;

    @SerializedName("Name")
    @Expose
    private String name;

    public boolean isShowInNavbar() {
        return showInNavbar;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Joins by plain concatenation with no separator, so the base URL or the stored path must
     * supply any slash; a missing Url key gives a string ending in "null".
     */
    public String getFullIconUrl() {
        return ServerConfig.getInstance().getBaseUrl() + this.iconUrl;
    }

    /**
     * Returns null when the Name key was absent from the JSON.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
