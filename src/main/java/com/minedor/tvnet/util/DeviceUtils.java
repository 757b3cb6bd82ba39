package com.minedor.tvnet.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Reads the device's screen metrics at start-up.
 */
public class DeviceUtils {

    private static DisplayMetrics displayMetrics;

    public static void init(Context context) {
        // Must run before anything reads displayMetrics; it stays null until then.
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
