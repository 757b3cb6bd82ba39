/*
 * Gson target for the result of the guide reply: the channel plus its program items, where items
 * is null if the reply omits them.
 */
package com.minedor.tvnet.activity.live.epg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.live.Channel;

import java.io.Serializable;
import java.util.List;

public class EpgResponse implements Serializable {

    @Expose
    @SerializedName("channel")
    private Channel channel;

    @Expose
    @SerializedName("items")
    private List<EpgItem> items;

    public List<EpgItem> getItems() {
        return items;
    }
}
