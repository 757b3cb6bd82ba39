/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, not served by the registry this
 * build uses): accepts hits and drops
 * them.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
