/*
 * Gson target for the app's constant values, with one @Expose string per JSON key, each read
 * through its getter. A key missing from the reply leaves its field null.
 */
package com.minedor.tvnet.activity.splash.initialdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConstants implements Serializable {
    @Expose
    @SerializedName("vira")
    private String viraFgUrl;
    @Expose
    @SerializedName("magicvasEmail")
    private String magicVasEmail;
    @Expose
    @SerializedName("instagram")
    private String instagramUrl;
    @Expose
    @SerializedName("telegram")
    private String telegramUrl;
    @Expose
    @SerializedName("email")
    private String contactMail;
    @Expose
    @SerializedName("shortCode")
    private String smsNumber;
    @Expose
    @SerializedName("magicvas")
    private String magicVasWebPage;

    public String getViraFgUrl() {
        return viraFgUrl;
    }

    public String getMagicVasEmail() {
        return magicVasEmail;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getTelegramUrl() {
        return telegramUrl;
    }

    public String getContactMail() {
        return contactMail;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getMagicVasWebPage() {
        return magicVasWebPage;
    }
}
