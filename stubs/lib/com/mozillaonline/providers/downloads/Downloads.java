/*
 * Stand-in for the download provider library com.mozillaonline.providers (not served by any
 * registry): the names shared by DownloadManager, DownloadProvider and DownloadService.
 */
package com.mozillaonline.providers.downloads;

import android.net.Uri;

/**
 * Table, column and status names of the download table. The status and reason values are the ones
 * DownloadListAdapter tests: 1 pending, 2 running, 4 paused, 8 successful, 16 failed.
 */
public final class Downloads {

    /** Every download row lives under content://&lt;package&gt;.downloads/my_downloads. */
    public static final String PATH = "my_downloads";

    public static final String TABLE = "downloads";

    public static final String _ID = "_id";
    public static final String URI = "uri";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
    public static final String REASON = "reason";
    public static final String TOTAL_SIZE = "total_size";
    public static final String BYTES_SO_FAR = "bytes_so_far";
    public static final String LAST_MODIFIED = "last_modified_timestamp";
    /** The destination as a file:// uri. */
    public static final String LOCAL_URI = "local_uri";
    public static final String MEDIA_TYPE = "media_type";
    /** The daily window as hour*100+minute; both 0 means no window. */
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String VISIBLE = "visible_in_downloads_ui";
    /** The package that receives the notification click broadcast. */
    public static final String NOTIFICATION_PACKAGE = "notification_package";

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /** Paused reason: waiting for the daily window of a scheduled download. */
    public static final int PAUSED_QUEUED = 3;
    /** Paused reason: paused through DownloadManager.pauseDownload. */
    public static final int PAUSED_BY_USER = 4;
    /** Failed reason: an I/O error while fetching or writing. */
    public static final int ERROR_UNKNOWN = 1000;
    /** Failed reason: the destination volume has too little room for the rest of the file. */
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;

    /** Broadcast sent when a download notification is clicked. */
    public static final String ACTION_NOTIFICATION_CLICKED =
            "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED3";

    private Downloads() {
    }

    public static String authority(String packageName) {
        return packageName + ".downloads";
    }

    public static Uri contentUri(String packageName) {
        return Uri.parse("content://" + authority(packageName) + "/" + PATH);
    }
}
