package com.minedor.tvnet.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access to the app's named preference files.
 */
public class AppPrefs {

    /**
     * Forwards to Context.getSharedPreferences; the same name always opens the same file.
     */
    public static SharedPreferences getPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
