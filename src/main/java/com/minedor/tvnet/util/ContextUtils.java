package com.minedor.tvnet.util;

import android.content.Context;

/**
 * Keeps the application context from start-up.
 */
public class ContextUtils {

    private static Context context;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held after it ends.
        ContextUtils.context = context.getApplicationContext();
    }
}
