/*
 * One quality variant of a video: its bitrate, display name and URL, read by Gson from the keys
 * kbps, ScreenDef and url. It is Serializable so it can be stored inside MovieInfo and
 * PlaybackInfo, which are Serializable too.
 */
package com.minedor.tvnet.activity.movieinfo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DownloadQuality implements Serializable {

    @Expose
    @SerializedName("kbps")
    private int kbps;

    @Expose
    @SerializedName("ScreenDef")
    private String qualityName;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Returns 0 when the JSON has no kbps key.
     */
    public int getKbps() {
        return kbps;
    }

    public String getUrl() {
        return url;
    }

    public String getQualityName() {
        return qualityName;
    }
}
