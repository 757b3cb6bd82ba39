/*
 * Holds one home tab as parsed by Gson. The SerializedName values are the JSON keys, and Expose
 * includes each field when Gson is set to honour that annotation. Being Serializable lets a tab be
 * passed in a Bundle or an Intent.
 */
package com.minedor.tvnet.activity.home.tab;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeTab implements Serializable {

    @Expose
    @SerializedName("CategoryId")
    private int categoryId;

    @Expose
    @SerializedName("GroupId")
    private int groupId;

    @Expose
    @SerializedName("GenreId")
    private int genreId;

    @Expose
    @SerializedName("Name")
    private String name;

    /**
     * The JSON key TabId fills this field, which is read through getId.
     */
    @Expose
    @SerializedName("TabId")
    private int id;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGenreId() {
        return genreId;
    }
}
