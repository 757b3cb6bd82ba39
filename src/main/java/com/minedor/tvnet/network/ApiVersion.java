package com.minedor.tvnet.network;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Records the app version that last talked to the server, in the "api_version" preferences.
 */
public class ApiVersion {

    public static void updateApiVersion(Context context) {
        try {
            // Each call overwrites the stored value with the running build's code.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // apply() writes in the background and returns before the value reaches disk.
            context.getSharedPreferences("api_version", Context.MODE_PRIVATE).edit()
                    .putInt("version_code", versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            // the running package is always found
        }
    }
}
