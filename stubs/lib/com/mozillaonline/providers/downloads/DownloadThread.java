/*
 * Stand-in for the download provider library com.mozillaonline.providers (not served by any
 * registry): fetches one download over HTTP.
 */
package com.mozillaonline.providers.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the download's uri into its destination file. When the file already holds bytes it asks
 * only for the rest (Range), so a paused or failed download continues where it stopped. Progress
 * is written to the row only while the row is still running; once the row says otherwise (paused,
 * waiting for its window, removed) the thread stops and leaves the file as it is.
 */
class DownloadThread extends Thread {

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Context context;
    private final Uri row;
    private final long id;
    private final String url;
    private final String localUri;
    private final String title;
    private final String description;
    private final String notificationPackage;
    private final NotificationManager notificationManager;
    private Runnable onFinished;

    DownloadThread(Context context, Uri row, Cursor cursor) {
        super("DownloadThread-" + row.getLastPathSegment());
        this.context = context;
        this.row = row;
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads._ID));
        this.url = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.URI));
        this.localUri = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.LOCAL_URI));
        this.title = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.TITLE));
        this.description = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.DESCRIPTION));
        this.notificationPackage =
                cursor.getString(cursor.getColumnIndexOrThrow(Downloads.NOTIFICATION_PACKAGE));
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    long getDownloadId() {
        return id;
    }

    void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            File file = new File(Uri.parse(localUri).getPath());
            long have = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (have > 0) {
                // Resumes from the file's length alone and sends no If-Match header with a stored
                // ETag, whereas the Android download manager adds one when it continues a
                // download.
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            long length = contentLength(connection);
            long total;
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                append = true;
                total = length < 0 ? -1 : have + length;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                have = 0;
                total = length;
            } else if (code == 416 && have > 0) {
                // The file already holds everything the server has.
                finish(file, have, connection.getContentType());
                return;
            } else {
                fail(code);
                return;
            }

            File dir = file.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            if (total > 0 && dir.getUsableSpace() < total - have) {
                fail(Downloads.ERROR_INSUFFICIENT_SPACE);
                return;
            }
            if (!progress(have, total)) {
                return;
            }

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastUpdate = System.currentTimeMillis();
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    have += read;
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= PROGRESS_INTERVAL_MS) {
                        lastUpdate = now;
                        if (!progress(have, total)) {
                            return;
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            finish(file, have, connection.getContentType());
        } catch (IOException e) {
            // Any I/O error fails the download at once, whereas the Android download manager
            // pauses a download after a network error and retries it later.
            fail(Downloads.ERROR_UNKNOWN);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (onFinished != null) {
                onFinished.run();
            }
        }
    }

    /**
     * Writes the progress and updates the notification; false when the row is no longer running.
     */
    private boolean progress(long have, long total) {
        ContentValues values = new ContentValues();
        values.put(Downloads.BYTES_SO_FAR, have);
        values.put(Downloads.TOTAL_SIZE, total);
        values.put(Downloads.LAST_MODIFIED, System.currentTimeMillis());
        if (!updateIfRunning(values)) {
            notificationManager.cancel((int) id);
            return false;
        }
        Notification.Builder builder = notification(android.R.drawable.stat_sys_download)
                .setOngoing(true);
        if (total > 0) {
            builder.setProgress(100, (int) (have * 100 / total), false);
        } else {
            builder.setProgress(0, 0, true);
        }
        notificationManager.notify((int) id, builder.build());
        return true;
    }

    private void finish(File file, long size, String contentType) {
        ContentValues values = new ContentValues();
        values.put(Downloads.STATUS, Downloads.STATUS_SUCCESSFUL);
        values.put(Downloads.REASON, 0);
        values.put(Downloads.BYTES_SO_FAR, size);
        values.put(Downloads.TOTAL_SIZE, size);
        values.put(Downloads.MEDIA_TYPE, mediaType(file, contentType));
        values.put(Downloads.LAST_MODIFIED, System.currentTimeMillis());
        if (updateIfRunning(values)) {
            notificationManager.notify((int) id,
                    notification(android.R.drawable.stat_sys_download_done).setAutoCancel(true).build());
        } else {
            notificationManager.cancel((int) id);
        }
    }

    private void fail(int reason) {
        ContentValues values = new ContentValues();
        values.put(Downloads.STATUS, Downloads.STATUS_FAILED);
        values.put(Downloads.REASON, reason);
        values.put(Downloads.LAST_MODIFIED, System.currentTimeMillis());
        updateIfRunning(values);
        notificationManager.cancel((int) id);
    }

    private boolean updateIfRunning(ContentValues values) {
        return context.getContentResolver().update(row, values, Downloads.STATUS + "=?",
                new String[]{String.valueOf(Downloads.STATUS_RUNNING)}) > 0;
    }

    /**
     * A notification with the download's title and description; a click sends
     * Downloads.ACTION_NOTIFICATION_CLICKED to the package that queued it.
     */
    @SuppressWarnings("deprecation")
    private Notification.Builder notification(int icon) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, DownloadService.CHANNEL_ID)
                : new Notification.Builder(context);
        Intent click = new Intent(Downloads.ACTION_NOTIFICATION_CLICKED);
        click.setPackage(notificationPackage);
        PendingIntent pending = PendingIntent.getBroadcast(context, (int) id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(pending);
    }

    private static long contentLength(HttpURLConnection connection) {
        String header = connection.getHeaderField("Content-Length");
        if (header == null) {
            return -1;
        }
        try {
            return Long.parseLong(header.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The server's content type without parameters, or the type of the file's extension.
     */
    private static String mediaType(File file, String contentType) {
        if (contentType != null) {
            int semicolon = contentType.indexOf(';');
            return (semicolon < 0 ? contentType : contentType.substring(0, semicolon)).trim();
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }
}
