/*
 * Gson target for the startup reply. It carries the app constants, home tabs, categories, genres,
 * the bazaarSKUList strings, a live-support flag and an update level. Every field is marked
 * @Expose and named by @SerializedName, and each is read through a getter.
 */
package com.minedor.tvnet.activity.splash.initialdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.home.tab.HomeTab;
import com.minedor.tvnet.activity.master.remoteicon.NavbarItem;
import com.minedor.tvnet.activity.master.bannerimage.CategoryItem;

import java.io.Serializable;
import java.util.List;

public class InitialData implements Serializable {


    @SerializedName("mobileAppConstants")
    @Expose
    private AppConstants appConstants;
    @SerializedName("tabs")
    @Expose
    private List<HomeTab> tabList;
    /**
     * The keys "Cats" and "Genres" start with capital letters, and Gson matches names
     * case-sensitively, so the server's exact spelling must be kept.
     */
    @SerializedName("Cats")
    @Expose
    private List<NavbarItem> categoryList;
    @SerializedName("Genres")
    @Expose
    private List<CategoryItem> genreList;
    @Expose
    @SerializedName("bazaarProductList")
    private List<String> bazaarSKUList;
    /**
     * A reply without "liveSupport" leaves this false, and a reply without "updateType" leaves
     * updateType at 0.
     */
    @Expose
    @SerializedName("liveSupport")
    private boolean liveSupport;
    /**
     * 0 when the installed version is current, 1 when an update is recommended, 2 when it is
     * required.
     */
    @Expose
    @SerializedName("updateType")
    private int updateType;

    public int getUpdateType() {
        return updateType;
    }

    public List<String> getBazaarSKUList() {
        return bazaarSKUList;
    }


    public boolean isLiveSupport() {
        return liveSupport;
    }

    public List<HomeTab> getTabList() {
        return tabList;
    }

    public List<NavbarItem> getCategoryList() {
        return categoryList;
    }

    public List<CategoryItem> getGenreList() {
        return genreList;
    }

    public AppConstants getAppConstants() {
        return appConstants;
    }

}
