/*
 * Holds the three server addresses in one process-wide instance. load fills them from the
 * "server_config" preferences and falls back to the string resources for any key never saved. Each
 * setter changes the field in memory and writes the same key back, so a later load returns the new
 * value. The getters only read the fields, so load must run before the first get; until then they
 * return null.
 */
package com.minedor.tvnet.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.minedor.tvnet.R;

/**
 * Server addresses: the base URL of every handler and the live and catch-up stream servers. Each
 * is a setting in the "server_config" preferences, defaulting to the server_* string resources.
 */
public class ServerConfig {

    private static final String PREFS_NAME = "server_config";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_LIVE_URL = "live_url";
    private static final String KEY_CATCHUP_URL = "catchup_url";

    /**
     * Created lazily by getInstance, which is synchronized so that two threads calling at once get
     * the same object.
     */
    private static ServerConfig instance;

    private String baseUrl;
    private String liveUrl;
    private String catchupUrl;

    private ServerConfig() {
    }

    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    /**
     * A stored value, even an empty one, wins over the resource default; the default applies only
     * when the key is absent.
     */
    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        baseUrl = prefs.getString(KEY_BASE_URL, context.getString(R.string.server_base_url));
        liveUrl = prefs.getString(KEY_LIVE_URL, context.getString(R.string.server_live_url));
        catchupUrl = prefs.getString(KEY_CATCHUP_URL, context.getString(R.string.server_catchup_url));
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getCatchupUrl() {
        return catchupUrl;
    }

    public void setBaseUrl(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        save(context, KEY_BASE_URL, baseUrl);
    }

    public void setLiveUrl(Context context, String liveUrl) {
        this.liveUrl = liveUrl;
        save(context, KEY_LIVE_URL, liveUrl);
    }

    public void setCatchupUrl(Context context, String catchupUrl) {
        this.catchupUrl = catchupUrl;
        save(context, KEY_CATCHUP_URL, catchupUrl);
    }

    /**
     * apply writes to disk in the background; readers see the new value at once through the field
     * the setter has already changed.
     */
    private void save(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
