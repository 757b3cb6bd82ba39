/*
 * Holds the user's SMS preference as one process-wide instance created on first request. Gson
 * fills separate objects from responses using only the Expose-marked field, and updateFrom copies
 * their value into the shared instance.
 */
package com.minedor.tvnet.activity.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSetting implements Serializable {
    private static UserSetting instance;
    @SerializedName("ReceiveSMS")
    @Expose
    private boolean receiveSMS;

    private UserSetting() {
    }

    public static UserSetting getInstance() {
        if (instance == null) {
            instance = new UserSetting();
        }
        return instance;
    }

    public boolean isReceiveSMS() {
        return receiveSMS;
    }

    public void setReceiveSMS(boolean receiveSMS) {
        this.receiveSMS = receiveSMS;
    }

    public void updateFrom(UserSetting userSetting) {
        instance.setReceiveSMS(userSetting.isReceiveSMS());
    }

}
