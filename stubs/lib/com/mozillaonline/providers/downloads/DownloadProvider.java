/*
 * Stand-in for the download provider library com.mozillaonline.providers (not served by any
 * registry): the content provider holding the download table.
 */
package com.mozillaonline.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Keeps one row per download in SQLite. Every change notifies observers of the table uri, so
 * cursors from DownloadManager.query requery, and any change of state or schedule wakes
 * DownloadService, which does the fetching.
 */
public class DownloadProvider extends ContentProvider {

    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;

    private SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + Downloads.TABLE + " ("
                        + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Downloads.URI + " TEXT, "
                        + Downloads.TITLE + " TEXT, "
                        + Downloads.DESCRIPTION + " TEXT, "
                        + Downloads.STATUS + " INTEGER NOT NULL DEFAULT " + Downloads.STATUS_PENDING + ", "
                        + Downloads.REASON + " INTEGER NOT NULL DEFAULT 0, "
                        + Downloads.TOTAL_SIZE + " INTEGER NOT NULL DEFAULT -1, "
                        + Downloads.BYTES_SO_FAR + " INTEGER NOT NULL DEFAULT 0, "
                        + Downloads.LAST_MODIFIED + " INTEGER NOT NULL DEFAULT 0, "
                        + Downloads.LOCAL_URI + " TEXT, "
                        + Downloads.MEDIA_TYPE + " TEXT, "
                        + Downloads.START_TIME + " INTEGER NOT NULL DEFAULT 0, "
                        + Downloads.END_TIME + " INTEGER NOT NULL DEFAULT 0, "
                        + Downloads.VISIBLE + " INTEGER NOT NULL DEFAULT 1, "
                        + Downloads.NOTIFICATION_PACKAGE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Selection where = new Selection(uri, selection, selectionArgs);
        Cursor cursor = openHelper.getReadableDatabase().query(Downloads.TABLE, projection,
                where.clause, where.args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every uri, whereas the library's provider reports a content
        // type for the download list and for a single download.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(Downloads.LAST_MODIFIED, System.currentTimeMillis());
        long id = openHelper.getWritableDatabase().insert(Downloads.TABLE, null, row);
        changed(uri, true);
        return ContentUris.withAppendedId(tableUri(uri), id);
    }

    /**
     * Removes the rows and their destination files, finished or not.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Selection where = new Selection(uri, selection, selectionArgs);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Downloads.TABLE, new String[]{Downloads.LOCAL_URI},
                where.clause, where.args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String localUri = cursor.getString(0);
                if (localUri != null) {
                    new File(Uri.parse(localUri).getPath()).delete();
                }
            }
        } finally {
            cursor.close();
        }
        int count = db.delete(Downloads.TABLE, where.clause, where.args);
        if (count > 0) {
            changed(uri, true);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Selection where = new Selection(uri, selection, selectionArgs);
        int count = openHelper.getWritableDatabase().update(Downloads.TABLE, values, where.clause,
                where.args);
        if (count > 0) {
            // Progress alone needs no decision from the service; state and schedule changes do.
            changed(uri, values.containsKey(Downloads.STATUS)
                    || values.containsKey(Downloads.START_TIME)
                    || values.containsKey(Downloads.END_TIME));
        }
        return count;
    }

    private void changed(Uri uri, boolean wakeService) {
        Context context = getContext();
        context.getContentResolver().notifyChange(tableUri(uri), null);
        if (wakeService) {
            context.startService(new Intent(context, DownloadService.class));
        }
    }

    private static Uri tableUri(Uri uri) {
        return new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority())
                .appendPath(Downloads.PATH).build();
    }

    /**
     * The caller's selection, narrowed to one row when the uri ends in an id.
     */
    private static class Selection {
        final String clause;
        final String[] args;

        Selection(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() < 2) {
                clause = selection;
                args = selectionArgs;
                return;
            }
            String idClause = Downloads._ID + "=?";
            clause = TextUtils.isEmpty(selection) ? idClause : idClause + " AND (" + selection + ")";
            int extra = selectionArgs == null ? 0 : selectionArgs.length;
            args = new String[extra + 1];
            args[0] = uri.getLastPathSegment();
            if (extra > 0) {
                System.arraycopy(selectionArgs, 0, args, 1, extra);
            }
        }
    }
}
