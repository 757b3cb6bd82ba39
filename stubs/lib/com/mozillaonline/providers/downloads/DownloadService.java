/*
 * Stand-in for the download provider library com.mozillaonline.providers (not served by any
 * registry): the service that runs the queued downloads.
 */
package com.mozillaonline.providers.downloads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts a DownloadThread for every pending download and keeps scheduled downloads inside their
 * daily window: outside it a download waits as paused with reason PAUSED_QUEUED, inside it runs.
 * The table is checked again whenever the provider wakes the service, when a download thread ends,
 * and every minute while anything runs or waits; with nothing left the service stops itself.
 */
public class DownloadService extends Service {

    static final String CHANNEL_ID = "downloads";
    private static final long RECHECK_MS = 60 * 1000L;

    private HandlerThread thread;
    private Handler handler;
    private Uri contentUri;
    /** Download threads by id; touched on the handler thread only. */
    private final Map<Long, DownloadThread> running = new HashMap<>();
    private volatile int lastStartId;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkDownloads();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        contentUri = Downloads.contentUri(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
                    NotificationManager.IMPORTANCE_LOW));
        }
        thread = new HandlerThread("DownloadService");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        handler.post(check);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        super.onDestroy();
    }

    private void checkDownloads() {
        handler.removeCallbacks(check);
        Calendar now = Calendar.getInstance();
        int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        boolean waiting = false;

        Cursor cursor = getContentResolver().query(contentUri, null,
                Downloads.STATUS + " IN (?,?,?)", new String[]{
                        String.valueOf(Downloads.STATUS_PENDING),
                        String.valueOf(Downloads.STATUS_RUNNING),
                        String.valueOf(Downloads.STATUS_PAUSED)}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads._ID));
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.STATUS));
                int reason = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.REASON));
                int start = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.START_TIME));
                int end = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.END_TIME));
                if (status == Downloads.STATUS_PAUSED && reason != Downloads.PAUSED_QUEUED) {
                    // Paused by the user: stays until resumeDownload.
                    continue;
                }
                boolean scheduled = start != 0 || end != 0;
                Uri row = ContentUris.withAppendedId(contentUri, id);
                if (scheduled && (time < start || time >= end)) {
                    waiting = true;
                    if (status != Downloads.STATUS_PAUSED) {
                        // A running thread sees the change at its next progress write and stops.
                        setStatus(row, Downloads.STATUS_PAUSED, Downloads.PAUSED_QUEUED);
                    }
                    continue;
                }
                // Each download starts as soon as the scan reaches it, with no check for a network
                // connection, whereas the Android download manager keeps such a download paused
                // until a network is available.
                if (status != Downloads.STATUS_RUNNING) {
                    setStatus(row, Downloads.STATUS_RUNNING, 0);
                }
                if (!running.containsKey(id)) {
                    final DownloadThread download = new DownloadThread(this, row, cursor);
                    download.setOnFinished(new Runnable() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (running.get(download.getDownloadId()) == download) {
                                        running.remove(download.getDownloadId());
                                    }
                                    checkDownloads();
                                }
                            });
                        }
                    });
                    running.put(id, download);
                    download.start();
                }
            }
        } finally {
            cursor.close();
        }

        if (!running.isEmpty() || waiting) {
            handler.postDelayed(check, RECHECK_MS);
        } else {
            stopSelfResult(lastStartId);
        }
    }

    private void setStatus(Uri row, int status, int reason) {
        ContentValues values = new ContentValues();
        values.put(Downloads.STATUS, status);
        values.put(Downloads.REASON, reason);
        getContentResolver().update(row, values, null, null);
    }
}
