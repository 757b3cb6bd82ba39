/*
 * Gson model for a navigation-bar entry mapped from the Id, Name, ShowInNavbar and Url JSON keys;
 * being Serializable, it can be placed in Intent extras or Bundles.
 */
package com.minedor.tvnet.activity.master.remoteicon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.network.ServerConfig;

import java.io.Serializable;

public class NavbarItem implements Serializable {

    @SerializedName("Id")
    @Expose
    private int id;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("ShowInNavbar")
    @Expose
    private boolean showInNavigationBar;

    @SerializedName("Url")
    @Expose
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isShowInNavigationBar() {
        return showInNavigationBar;
    }

    /**
     * Reads the base URL at call time, so a changed server base takes effect on the next call.
     */
    public String getFullUrl() {
        return ServerConfig.getInstance().getBaseUrl() + url;
    }
}
