/*
 * Gson target for the home page reply: "bannerList" fills the banner list and "items" fills the
 * home item list. Both are marked @Expose, so a Gson built to skip unexposed fields still reads
 * them.
 */
package com.minedor.tvnet.activity.splash.homepage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.banner.BannerItem;
import com.minedor.tvnet.activity.home.homefagment.homeitem.HomeItem;

import java.io.Serializable;
import java.util.List;

public class HomePageData implements Serializable{

    @SerializedName("bannerList")
    @Expose
    private List<BannerItem> bannerList;
    @SerializedName("items")
    @Expose
    private List<HomeItem> homeItemList;

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public List<HomeItem> getHomeItemList() {
        return homeItemList;
    }
}
