/*
 * Robolectric tests of the download flow: queuing a download from the movie page, and the download
 * list's pause, resume, remove, open and schedule controls and its status texts. setUp signs in
 * one phone before each test, and enqueue builds the request URL on the server's base URL and the
 * session token. runDownloadService runs the download service by hand. Other states are forced by
 * writing status, reason or size columns straight into the downloads content provider, after which
 * the list is expected to redraw. The row helpers only read the list's first child, so each test
 * works with a single download.
 */
package com.minedor.tvnet;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.farid.radialtimepicker.RadialTimePickerDialog;
import com.minedor.tvnet.activity.download.DownloadListActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.application.FilmNetApplication;
import com.minedor.tvnet.backend.BackendServer;
import com.minedor.tvnet.util.folderchooser.FolderChooserDialog;
import com.mozillaonline.providers.DownloadManager;
import com.mozillaonline.providers.downloads.DownloadService;
import com.mozillaonline.providers.downloads.Downloads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Signed in during setUp, so the token that enqueue puts in the URL belongs to this phone.
     */
    private static final String PHONE = "09121110008";

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        TestSupport.signIn(PHONE);
        app = RuntimeEnvironment.getApplication();
    }

    private static void runDownloadService() {
        // Creates the service and delivers one start command so it processes the queued downloads.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    /** Queues a download of the movie the way the movie page does, into the external storage. */
    private long enqueue(int movieId, String title) {
        // Requests a 500 kbps stream, authorised by the current session token.
        String url = server.baseUrl() + "DownloadByTokenHandler.ashx?movieId=" + movieId
                + "&key=" + UserSession.getInstance().getToken() + "&kbps=500&Client_Type=1";
        // The file goes in the root of external storage and is named after the title.
        File file = new File(Environment.getExternalStorageDirectory(), title + ".mp4");
        return ((FilmNetApplication) app).getDownloadManager().enqueue(new DownloadManager.Request(Uri.parse(url))
                .setTitle(title).setDestinationUri(Uri.fromFile(file)));
    }

    /** The download list as the drawer opens it, waiting for its first row. */
    private DownloadListActivity openList() {
        DownloadListActivity list = TestSupport.start(new Intent(app, DownloadListActivity.class));
        // Waits until the list has laid out at least one row, because the helpers read child 0.
        TestSupport.waitUntil("a download row", () -> listView(list).getChildCount() > 0);
        return list;
    }

    private static ListView listView(DownloadListActivity list) {
        return (ListView) list.findViewById(R.id.download_list);
    }

    private static View row(DownloadListActivity list) {
        return listView(list).getChildAt(0);
    }

    private static String status(DownloadListActivity list) {
        return ((TextView) row(list).findViewById(R.id.download_status_tv)).getText().toString();
    }

    private void waitForStatus(DownloadListActivity list, int text) {
        String expected = app.getString(text);
        // The status is only read once a row exists, since row returns null on an empty list.
        TestSupport.waitUntil(expected, () -> listView(list).getChildCount() > 0 && expected.equals(status(list)));
    }

    private void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put(Downloads.STATUS, status);
        // Updates the one download, by id, under the provider's content URI for this package.
        app.getContentResolver().update(Uri.withAppendedPath(Downloads.contentUri(app.getPackageName()), String.valueOf(id)), values, null, null);
    }

    @Test
    public void movieDownloadsIntoTheChosenFolder() {
        // setup() takes the activity through create, start and resume, and the controller is kept
        // for the pause and resume below.
        ActivityController<MovieInfoActivity> controller = Robolectric.buildActivity(MovieInfoActivity.class,
                MovieInfoActivity.createIntent(app, new MovieInfo(1))).setup();
        MovieInfoActivity page = controller.get();
        View download = page.findViewById(R.id.movie_info_download_bt);
        TestSupport.waitUntil("the download button", () -> download.getVisibility() == View.VISIBLE);

        // First the storage permission is refused: nothing is downloaded.
        download.performClick();
        LinearLayout qualities = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.download_contianer);
        // The quality dialog offers two choices; the first one is picked.
        assertEquals(2, qualities.getChildCount());
        qualities.getChildAt(0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The page asks for storage with request code 702. Robolectric does not answer permission
        // requests, so the denial is passed back by hand.
        assertEquals(702, asked.requestCode);
        page.onRequestPermissionsResult(702, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_deny_message), ShadowToast.getTextOfLatestToast());

        // Then granted: the folder chooser opens once the page is back.
        download.performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.download_contianer)).getChildAt(0).performClick();
        // grantPermissions makes later permission checks pass, alongside the granted result given
        // to the page.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.onRequestPermissionsResult(702, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        // Commits the pending fragment transaction so findFragmentByTag can find the chooser.
        page.getSupportFragmentManager().executePendingTransactions();
        FolderChooserDialog chooser = (FolderChooserDialog) page.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(chooser);
        ((AlertDialog) chooser.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the saved path is read.
        ShadowLooper.idleMainLooper();
        File folder = new File(Environment.getExternalStorageDirectory(), "VideostanDownloads");
        // The chosen folder is kept in the downloadpath preferences under downloadPath.
        assertEquals(folder.getAbsolutePath(), app.getSharedPreferences("downloadpath", 0).getString("downloadPath", ""));

        DownloadListActivity list = TestSupport.follow(page);
        runDownloadService();
        waitForStatus(list, R.string.download_success);
        assertEquals("Silent River", ((TextView) row(list).findViewById(R.id.download_list_title)).getText().toString());
        // The saved file name has _500 appended to the title, and the file holds 16 * 1024 bytes.
        assertEquals(16 * 1024, new File(folder, "Silent River_500.mp4").length());
    }

    @Test
    public void listPausesResumesAndRemoves() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long id = enqueue(1, "Silent River");
        // The download's notification was tapped.
        app.sendBroadcast(new Intent(Downloads.ACTION_NOTIFICATION_CLICKED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The list is started from outside an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        DownloadListActivity list = TestSupport.start(opened);
        TestSupport.waitUntil("a download row", () -> listView(list).getChildCount() > 0);
        assertEquals("Silent River", ((TextView) row(list).findViewById(R.id.download_list_title)).getText().toString());
        // The download is forced to running so the pause button applies.
        setStatus(id, Downloads.STATUS_RUNNING);
        waitForStatus(list, R.string.download_running);

        row(list).findViewById(R.id.download_pause_bt).performClick();
        waitForStatus(list, R.string.download_paused);
        // Once paused, the pause button is hidden and resume is shown in its place.
        assertEquals(View.GONE, row(list).findViewById(R.id.download_pause_bt).getVisibility());

        row(list).findViewById(R.id.download_resume_bt).performClick();
        waitForStatus(list, R.string.download_running);

        row(list).findViewById(R.id.download_remove_bt).performClick();
        android.app.AlertDialog question = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer keeps the row; the positive one later removes it.
        question.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, listView(list).getAdapter().getCount());
        row(list).findViewById(R.id.download_remove_bt).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the row removed", () -> listView(list).getAdapter().getCount() == 0);
    }

    @Test
    public void finishedDownloadOpensInAViewerOrSaysNoneCan() {
        enqueue(1, "Silent River");
        runDownloadService();
        DownloadListActivity list = openList();
        waitForStatus(list, R.string.download_success);
        while (shadowOf(list).getNextStartedActivity() != null) {
            // starts before the tap are not its
        }
        // Tapping a finished download opens it with a VIEW intent for the mp4 file.
        listView(list).performItemClick(row(list), 0, 0);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("Silent River.mp4"));
        assertEquals("video/mp4", view.getType());

        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the list shows download_no_application_title instead.
        shadowOf(app).checkActivities(true);
        listView(list).performItemClick(row(list), 0, 0);
        assertEquals(app.getString(R.string.download_no_application_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidDownloadFailsAndResumesWithProgress() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Movie 2 is not paid for, so the service ends the download with an error and offers
        // resume.
        enqueue(2, "Desert Wind");
        runDownloadService();
        DownloadListActivity list = openList();
        waitForStatus(list, R.string.download_error);
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.download_resume_bt).getVisibility());
        ContentValues noRoom = new ContentValues();
        noRoom.put(Downloads.REASON, Downloads.ERROR_INSUFFICIENT_SPACE);
        // The null selection sets the insufficient-space reason on every download, and the status
        // text changes to match.
        app.getContentResolver().update(Downloads.contentUri(app.getPackageName()), noRoom, null, null);
        waitForStatus(list, R.string.dialog_insufficient_space_on_external);
        row(list).findViewById(R.id.download_resume_bt).performClick();
        waitForStatus(list, R.string.download_running);
        // After resume, the row shows running with its progress bar visible.
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.download_progress).getVisibility());
    }

    @Test
    public void emptyFileListsAndLeavingClosesTheQuery() {
        enqueue(1, "Silent River");
        ContentValues empty = new ContentValues();
        empty.put(Downloads.STATUS, Downloads.STATUS_SUCCESSFUL);
        empty.put(Downloads.TOTAL_SIZE, 0);
        // The download is marked successful with a total size of 0.
        app.getContentResolver().update(Downloads.contentUri(app.getPackageName()), empty, null, null);
        ActivityController<DownloadListActivity> controller = Robolectric.buildActivity(DownloadListActivity.class).setup();
        DownloadListActivity list = controller.get();
        waitForStatus(list, R.string.download_success);
        // With a zero total, the size line reads the formatted 0 bytes followed by (0%).
        assertEquals(Formatter.formatFileSize(app, 0) + " (0%)",
                ((TextView) row(list).findViewById(R.id.download_size)).getText().toString());

        // Leaving the screen releases its query.
        Cursor cursor = ((CursorAdapter) listView(list).getAdapter()).getCursor();
        // Destroying the activity must close the adapter's cursor.
        controller.pause().stop().destroy();
        assertTrue(cursor.isClosed());
    }

    private static void pickTime(int hour, int minute) {
        RadialTimePickerDialog picker = (RadialTimePickerDialog) ShadowDialog.getLatestDialog();
        TimePicker time = picker.getTimePicker();
        time.setHour(hour);
        time.setMinute(minute);
        // button1 is the picker's positive button, which applies the chosen time.
        picker.findViewById(android.R.id.button1).performClick();
    }

    private static int scheduleIcon(DownloadListActivity list) {
        // getCreatedFromResId gives the drawable resource the schedule button shows.
        return shadowOf(((ImageButton) row(list).findViewById(R.id.download_schedule_bt)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scheduleKeepsTheDownloadInsideItsWindow() {
        long id = enqueue(1, "Silent River");
        DownloadListActivity list = openList();
        row(list).findViewById(R.id.download_schedule_bt).performClick();
        Dialog schedule = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.empty_time_text), ((TextView) schedule.findViewById(R.id.schedule_start_time_tv)).getText().toString());

        // A window that does not hold the present time.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // start is the next hour, or 1 when the hour is 22 or 23, so start + 1 stays within 0 to
        // 23. For example, at 14:xx start is 15, and the first end of 14:30 is rejected with
        // invalid_schedule_time.
        int start = hour <= 21 ? hour + 1 : 1;
        schedule.findViewById(R.id.schedule_start_time_layout).performClick();
        pickTime(start, 0);
        schedule.findViewById(R.id.schedule_end_time_layout).performClick();
        pickTime(start - 1, 30);
        schedule.findViewById(R.id.schedule_confirm_bt).performClick();
        assertEquals(app.getString(R.string.invalid_schedule_time), ShadowToast.getTextOfLatestToast());
        // No schedule is stored after the rejected window; getSchedule reports 0 for its start.
        assertEquals(0, (int) ((FilmNetApplication) app).getDownloadManager().getSchedule(id).first);

        schedule.findViewById(R.id.schedule_end_time_layout).performClick();
        pickTime(start + 1, 0);
        assertEquals(String.format("%02d:00", start + 1), ((TextView) schedule.findViewById(R.id.schedule_end_time_tv)).getText().toString());
        schedule.findViewById(R.id.schedule_confirm_bt).performClick();
        assertTrue(!schedule.isShowing());
        Pair<Integer, Integer> window = ((FilmNetApplication) app).getDownloadManager().getSchedule(id);
        // The window is stored as hour * 100 + minute: at start 15 it is 1500 to 1600.
        assertEquals(start * 100, (int) window.first);
        assertEquals((start + 1) * 100, (int) window.second);
        TestSupport.waitUntil("the scheduled icon", () -> scheduleIcon(list) == R.drawable.ic_schedule_enabled);

        // Run outside its window, the download stays queued, and resume is hidden.
        runDownloadService();
        waitForStatus(list, R.string.download_queued);
        assertEquals(View.GONE, row(list).findViewById(R.id.download_resume_bt).getVisibility());

        row(list).findViewById(R.id.download_schedule_bt).performClick();
        // Removing the schedule sets the stored end back to 0 and restores the plain icon.
        ShadowDialog.getLatestDialog().findViewById(R.id.schedule_remove_iv).performClick();
        assertEquals(0, (int) ((FilmNetApplication) app).getDownloadManager().getSchedule(id).second);
        TestSupport.waitUntil("the plain icon", () -> scheduleIcon(list) == R.drawable.ic_schedule);
    }
}
