/*
 * Stand-in for the download provider library com.mozillaonline.providers (not served by any
 * registry): the obfuscated name under which DownloadScheduleDialog takes the download manager.
 */
package com.mozillaonline.providers;

import android.util.Pair;

/**
 * The schedule part of DownloadManager, which implements it. A window is a pair of times written
 * as hour*100+minute; the download runs only between them each day.
 */
public abstract class a_2 {

    /**
     * Returns (start, end) of the download's window, (0, 0) when it has none, or null when there
     * is no such download.
     */
    public abstract Pair<Integer, Integer> a(long id);

    /**
     * Sets the download's window; 0, 0 clears it.
     */
    public abstract void a(long id, int start, int end);
}
