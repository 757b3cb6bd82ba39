/*
 * Lists the download manager's visible downloads and carries out the row actions that
 * DownloadListAdapter forwards through ActionListener: pause, remove after a yes/no dialog, resume
 * after a storage permission check, and scheduling through DownloadScheduleDialog. The cursor
 * opened in onCreate is shared with the adapter, is also read on item clicks, and is closed in
 * onDestroy. When permission is missing, resume stores the id in pendingDownloadId and requests
 * permission with code 703, and onRequestPermissionsResult resumes that stored id once permission
 * is granted. Clicking a completed row opens its local file in a viewer app.
 */
package com.minedor.tvnet.activity.download;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.farid.radialtimepicker.RadialTimePickerDialog;
import com.mozillaonline.providers.DownloadManager;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.download.schedule.DownloadScheduleDialog;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.application.FilmNetApplication;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RadialTimePickerDialog.OnTimeSetListener, DownloadListAdapter.ActionListener {

    private static final String TAG = DownloadListActivity.class.getName();
    private Cursor cursor;
    private DownloadManager downloadManager;
    private DownloadListAdapter adapter;
    /**
     * Column indexes are looked up once in onCreate, after the cursor exists, and are then reused
     * for every click.
     */
    private int localUriColumn;
    private int idColumn;
    private int mediaTypeColumn;

    /**
     * Holds the id between a permission request and its result; a second request made before the
     * answer arrives overwrites it, so only the latest id gets resumed.
     */
    private long pendingDownloadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_list_activity);

        ListView listView = (ListView) findViewById(R.id.download_list);

        downloadManager = ((FilmNetApplication) getApplication()).getDownloadManager();
        // Only rows flagged as visible in the downloads UI are listed, and the adapter's
        // autoRequery flag asks CursorAdapter to requery when the provider's content changes.
        cursor = downloadManager.query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true));
        adapter = new DownloadListAdapter(this, R.layout.download_list_item, cursor, true, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        // getColumnIndexOrThrow throws IllegalArgumentException if the provider's cursor lacks the
        // column, which fails the screen at creation time rather than on a later click.
        localUriColumn = cursor.getColumnIndexOrThrow("local_uri");
        idColumn = cursor.getColumnIndexOrThrow("_id");
        mediaTypeColumn = cursor.getColumnIndexOrThrow("media_type");

    }

    @Override
    protected void onDestroy() {
        // The list shows this cursor until the screen is gone, so it is closed only here.
        cursor.close();
        super.onDestroy();
    }

    @Override
    public void pauseDownload(long downloadId) {
        // notifyDataSetChanged makes the list redraw its rows from the cursor so the buttons
        // reflect the new state.
        downloadManager.pauseDownload(downloadId);
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing is removed until the user confirms with the positive button; the negative button
     * only dismisses the dialog.
     */
    @Override
    public void removeDownload(final long downloadId) {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setPositiveButton(getStyledText(getString(R.string.yes), R.dimen.general_text_size_normal)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                downloadManager.remove(downloadId);
                                adapter.notifyDataSetChanged();
                            }

                        })

                .setNegativeButton(getStyledText(getString(R.string.no), R.dimen.general_text_size_normal)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })

                .setMessage(getStyledText(getString(R.string.download_remove_message), R.dimen.general_text_size_normal))
                .create();

        alert.show();

    }

    @Override
    public void resumeDownload(final long downloadId) {
        // Resuming writes to external storage, so the download only resumes directly when
        // WRITE_EXTERNAL_STORAGE is already granted.
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for an explanation, the request is only sent after the user
            // taps OK in the explanation dialog, so the id is stored at that point.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder
                        .setMessage(R.string.download_permission_desc)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pendingDownloadId = downloadId;
                                ActivityCompat.requestPermissions(DownloadListActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 703);
                            }
                        })
                        .show();


            } else {
                // The id must be stored before the request, because the result arrives later in
                // onRequestPermissionsResult with no download id attached.
                this.pendingDownloadId = downloadId;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 703);

            }
        } else {
            resumeWithPermission(downloadId);

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 703:
                // The length check matters because grantResults can be empty when the permission
                // interaction is cancelled; both an empty array and a denial lead to the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    resumeWithPermission(pendingDownloadId);

                } else {
                    Toast.makeText(this, R.string.permission_deny_message, Toast.LENGTH_SHORT).show();
                }
                // Returning here keeps code 703 away from the superclass, which only handles other
                // request codes.
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }


    }

    /**
     * Any exception from the download manager is logged and swallowed; in that case the list is
     * not refreshed.
     */
    private void resumeWithPermission(long downloadId) {
        try {
            downloadManager.resumeDownload(downloadId);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.w(TAG, "Can not resume download, id:" + downloadId, e);
        }
    }

    @Override
    public void scheduleDownload(long downloadId) {
        trackEvent("Download manager Scheduler", "", "");
        DownloadScheduleDialog dialog = new DownloadScheduleDialog(this
                , downloadManager, downloadId);
        dialog.show();
    }

    @Override
    protected String getScreenName() {
        return "Download Manager";
    }

    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {

    }

    /**
     * Runs on a row tap and reads that row's local file location and media type from the shared
     * cursor.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Read the row of the clicked item
        cursor.moveToPosition(position);
        // If item is not completed (status 8) and user click on it, do nothing
        if (cursor.getInt(cursor.getColumnIndex("status")) == 8) {
            Uri localUri = Uri.parse(cursor.getString(localUriColumn));
            // Test if file exists before running intent
            try {
                // Opening and closing a read descriptor checks that the file still exists;
                // FileNotFoundException logs and aborts, while an IOException (for example from
                // close) is ignored and the launch goes ahead.
                getContentResolver().openFileDescriptor(localUri, "r").close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Failed to open download " + cursor.getLong(idColumn), e);
                return;
            } catch (IOException e) {
                // Ignore error here.
            }
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setDataAndType(localUri, cursor.getString(mediaTypeColumn));
            // FLAG_GRANT_READ_URI_PERMISSION lets the viewer app read the URI, and
            // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
            launchIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app handles the row's media type.
                Toast.makeText(this, R.string.download_no_application_title, Toast.LENGTH_LONG).show();
            }
        }
    }
}
