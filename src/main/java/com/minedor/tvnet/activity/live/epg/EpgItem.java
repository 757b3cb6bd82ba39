/*
 * One guide entry as Gson parses it from the listing reply; it is Serializable so it can be put in
 * an Intent or Bundle.
 */
package com.minedor.tvnet.activity.live.epg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EpgItem implements Serializable {

    @Expose
    @SerializedName("program")
    private String program;

    /**
     * Start time in seconds; callers multiply it by 1000 to get milliseconds.
     */
    @Expose
    @SerializedName("broadcast_time")
    private long broadcastTime;

    /**
     * Length in seconds; it is divided by 60 to get whole minutes when shown.
     */
    @Expose
    @SerializedName("duration")
    private int duration;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("event_id")
    private int eventId;

    @Expose
    @SerializedName("channel_code")
    private String channelCode;

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public String getProgram() {
        return program;
    }

    public int getDuration() {
        return duration;
    }

}
