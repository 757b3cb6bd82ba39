/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): the crash reporting
 * core. Reports nothing.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
