/*
 * Holds one live TV channel as read from the server's JSON: its display title, image path,
 * playback and catch-up URLs and a numeric channel code. Gson fills only the @Expose fields. Being
 * Serializable lets a Channel travel in Intent extras to the player and EPG screens.
 */
package com.minedor.tvnet.activity.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Channel implements Serializable {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("catchupUrl")
    @Expose
    private String catchupUrl;
    @SerializedName("playbackUrl")
    @Expose
    private String playbackUrl;
    @SerializedName("channelCode")
    @Expose
    private int channelCode;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public int getChannelCode() {
        return channelCode;
    }
}
