/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, not served by the registry this
 * build uses): hands out trackers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by an xml resource. */
    public Tracker newTracker(int configResId) {
        // Ignores the resource, unlike Google Analytics, which reads the tracker's settings from
        // it.
        return new Tracker();
    }

    /** A tracker for a property id (null allowed). */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
