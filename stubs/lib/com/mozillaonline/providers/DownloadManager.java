/*
 * Stand-in for the download provider library com.mozillaonline.providers (not served by any
 * registry): the client side the app holds, reading and writing the download table of
 * downloads.DownloadProvider; downloads.DownloadService does the fetching.
 */
package com.mozillaonline.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.mozillaonline.providers.downloads.Downloads;

/**
 * Queues, lists, pauses, resumes, schedules and removes downloads by id.
 */
public class DownloadManager {

    private final ContentResolver resolver;
    private final String packageName;
    private final Uri contentUri;

    /**
     * @param packageName the application's package; names the provider and receives the
     *                    notification click broadcast
     */
    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
        this.contentUri = Downloads.contentUri(packageName);
    }

    /**
     * Queues the request and returns the new download's id.
     */
    public long enqueue(Request request) {
        ContentValues values = new ContentValues();
        values.put(Downloads.URI, request.uri.toString());
        values.put(Downloads.TITLE, request.title);
        values.put(Downloads.DESCRIPTION, request.description);
        values.put(Downloads.LOCAL_URI, request.destination == null ? null : request.destination.toString());
        values.put(Downloads.NOTIFICATION_PACKAGE, packageName);
        values.put(Downloads.STATUS, Downloads.STATUS_PENDING);
        Uri row = resolver.insert(contentUri, values);
        return ContentUris.parseId(row);
    }

    /**
     * Newest first. The cursor is told of every change to the download table.
     */
    public Cursor query(Query query) {
        String selection = null;
        String[] args = null;
        if (query.onlyVisible) {
            selection = Downloads.VISIBLE + "=?";
            args = new String[]{"1"};
        }
        return resolver.query(contentUri, null, selection, args, Downloads._ID + " DESC");
    }

    /**
     * Removes the download and its file; returns the number of rows removed.
     */
    public int remove(long id) {
        return resolver.delete(ContentUris.withAppendedId(contentUri, id), null, null);
    }

    /**
     * Stops a pending, running or waiting download; its bytes are kept for resuming.
     */
    public void pauseDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.STATUS, Downloads.STATUS_PAUSED);
        values.put(Downloads.REASON, Downloads.PAUSED_BY_USER);
        resolver.update(ContentUris.withAppendedId(contentUri, id), values,
                Downloads.STATUS + " IN (?,?,?)", new String[]{
                        String.valueOf(Downloads.STATUS_PENDING),
                        String.valueOf(Downloads.STATUS_RUNNING),
                        String.valueOf(Downloads.STATUS_PAUSED)});
    }

    /**
     * Queues a paused or failed download again; it continues from the bytes already written.
     */
    public void resumeDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(Downloads.STATUS, Downloads.STATUS_PENDING);
        values.put(Downloads.REASON, 0);
        resolver.update(ContentUris.withAppendedId(contentUri, id), values,
                Downloads.STATUS + " IN (?,?)", new String[]{
                        String.valueOf(Downloads.STATUS_PAUSED),
                        String.valueOf(Downloads.STATUS_FAILED)});
    }

    /**
     * Returns (start, end) of the download's daily window, each written as hour*100+minute,
     * (0, 0) when it has none, or null when there is no such download.
     */
    public Pair<Integer, Integer> getSchedule(long id) {
        Cursor cursor = resolver.query(ContentUris.withAppendedId(contentUri, id),
                new String[]{Downloads.START_TIME, Downloads.END_TIME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Pair<>(cursor.getInt(0), cursor.getInt(1));
        } finally {
            cursor.close();
        }
    }

    /**
     * Sets the download's daily window, in which alone it runs; 0, 0 clears it.
     */
    public void setSchedule(long id, int start, int end) {
        ContentValues values = new ContentValues();
        values.put(Downloads.START_TIME, start);
        values.put(Downloads.END_TIME, end);
        resolver.update(ContentUris.withAppendedId(contentUri, id), values, null, null);
    }

    /**
     * What to fetch and where to write it.
     */
    public static class Request {
        private final Uri uri;
        private String title;
        private String description;
        private Uri destination;

        public Request(Uri uri) {
            this.uri = uri;
        }

        /** Sets the title shown in the list and the notification. */
        public Request setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Sets the description shown in the notification. */
        public Request setDescription(String description) {
            this.description = description;
            return this;
        }

        /** Sets the destination file as a file:// uri. */
        public Request setDestinationUri(Uri destination) {
            this.destination = destination;
            return this;
        }
    }

    /**
     * Which downloads query returns.
     */
    public static class Query {
        private boolean onlyVisible;

        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            onlyVisible = value;
            return this;
        }
    }
}
