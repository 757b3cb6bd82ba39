/*
 * Holds one notification. It is either filled by Gson from a server reply, where only fields
 * marked Expose are read under their SerializedName keys, or built by the constructor from a
 * Bundle of string values. Type 10000 fills only the app settings; any other type fills id,
 * message, date, content, the direct flag and an optional image. There are getters and no setters,
 * so values do not change after construction.
 */
package com.minedor.tvnet.activity.notification;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.movieinfo.ImageInfo;

import org.apache.http.protocol.HTTP;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NotificationItem implements Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("dateTime")
    private long dateTime;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("content")
    private String content;

    @Expose
    @SerializedName("direct")
    private boolean direct;

    @Expose
    @SerializedName("imageInfo")
    private ImageInfo image;

    @Expose
    @SerializedName("appSettingsNotification")
    private AppSettings appSettingsNotification;

    /**
     * Read by Gson from a URL-encoded JSON string in the Bundle; both values stay null when their
     * keys are absent.
     */
    public class AppSettings {
        @Expose
        @SerializedName("baseUrl")
        private String baseUrl;

        @Expose
        @SerializedName("checkVersion")
        private Boolean checkVersion;

        public String getBaseUrl() {
            return baseUrl;
        }

        public Boolean getCheckVersion() {
            return checkVersion;
        }
    }


    public NotificationItem(Bundle bundle) throws UnsupportedEncodingException {
        // type must hold an integer string, otherwise parseInt throws NumberFormatException before
        // any other field is set.
        type = Integer.parseInt(bundle.getString("type"));
        // type 10000 carries app settings instead of a regular notification
        if (type == 10000) {
            appSettingsNotification = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(URLDecoder.decode(bundle.getString("appSettingsNotification"), HTTP.UTF_8), AppSettings.class);
        } else {
            // id and dateTime must be numeric strings. message and content are URL-decoded as
            // UTF-8, so "%20" or "+" becomes a space.
            id = Long.parseLong(bundle.getString("id"));
            message = URLDecoder.decode(bundle.getString("message"), HTTP.UTF_8);
            dateTime = Long.parseLong(bundle.getString("dateTime"));
            content = URLDecoder.decode(bundle.getString("content"), HTTP.UTF_8);
            // Any value other than "true", ignoring case, gives false, including a missing one.
            direct = Boolean.parseBoolean(bundle.getString("direct"));
            // The image is parsed only when imageInfo is present and non-empty; otherwise image
            // stays null.
            if (!TextUtils.isEmpty(bundle.getString("imageInfo"))) {
                image = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                        .fromJson(URLDecoder.decode(bundle.getString("imageInfo"), HTTP.UTF_8), ImageInfo.class);
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public ImageInfo getImage() {
        return image;
    }

    public boolean isDirect() {
        return direct;
    }

    public AppSettings getAppSettingsNotification() {
        return appSettingsNotification;
    }
}
