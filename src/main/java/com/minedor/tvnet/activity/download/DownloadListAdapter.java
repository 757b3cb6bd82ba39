/*
 * Binds each download row from the provider cursor, showing the title, size with percent, status
 * text, progress bar, last-modified date and four action buttons. Button visibility depends on the
 * row's status and on whether a schedule is set. Each button carries the row's download id as its
 * tag and uses this adapter as its click listener, and onClick maps the button's view id to the
 * matching ActionListener call. Column indexes are resolved once in the constructor from the
 * cursor it receives.
 */
package com.minedor.tvnet.activity.download;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dalvenor.framework.util.date.DatePickerValue;
import com.minedor.tvnet.R;

public class DownloadListAdapter extends ResourceCursorAdapter implements View.OnClickListener {

    private final Context context;
    private final ActionListener listener;
    /**
     * Kept for getStatusText, which reads the reason column from this cursor rather than from the
     * one passed to bindView.
     */
    private final Cursor cursor;
    private final int idColumn;
    private final int titleColumn;
    private final int statusColumn;
    private final int reasonColumn;
    private final int totalSizeColumn;
    private final int bytesSoFarColumn;
    private final int lastModifiedColumn;

    public DownloadListAdapter(Context context, int layout, Cursor c,
                               boolean autoRequery, @NonNull ActionListener actionListener) {
        super(context, layout, c, autoRequery);
        this.context = context;
        listener = actionListener;
        cursor = c;
        // getColumnIndexOrThrow makes construction fail if the cursor lacks any of these columns.
        idColumn = c.getColumnIndexOrThrow("_id");
        titleColumn = c.getColumnIndexOrThrow("title");
        statusColumn = c.getColumnIndexOrThrow("status");
        reasonColumn = c.getColumnIndexOrThrow("reason");
        totalSizeColumn = c.getColumnIndexOrThrow("total_size");
        bytesSoFarColumn = c.getColumnIndexOrThrow("bytes_so_far");
        lastModifiedColumn = c.getColumnIndexOrThrow("last_modified_timestamp");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The id is set as a boxed Long tag on each button; onClick casts the tag back to Long.
        final long id = cursor.getLong(idColumn);

        TextView title = (TextView) view.findViewById(R.id.download_list_title);
        TextView progressSize = (TextView) view.findViewById(R.id.download_size);
        TextView downloadStatus = (TextView) view.findViewById(R.id.download_status_tv);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_progress);

        ImageButton pauseIcon = (ImageButton) view.findViewById(R.id.download_pause_bt);
        ImageButton resumeIcon = (ImageButton) view.findViewById(R.id.download_resume_bt);
        ImageButton scheduleIcon = (ImageButton) view.findViewById(R.id.download_schedule_bt);
        ImageButton deleteIcon = (ImageButton) view.findViewById(R.id.download_remove_bt);

        pauseIcon.setOnClickListener(this);
        pauseIcon.setTag(id);

        resumeIcon.setOnClickListener(this);
        resumeIcon.setTag(id);

        scheduleIcon.setOnClickListener(this);
        scheduleIcon.setTag(id);

        deleteIcon.setOnClickListener(this);
        deleteIcon.setTag(id);


        TextView dateText = (TextView) view.findViewById(R.id.download_date_tv);

        title.setText(cursor.getString(titleColumn));

        long totalSize = cursor.getLong(totalSizeColumn);
        long bytesSoFar = cursor.getLong(bytesSoFarColumn);
        int status = cursor.getInt(statusColumn);

        // formatSize returns an empty string for a negative total, which hides the size text. For
        // example, a total of 1000 bytes with 250 received shows the formatted size followed by "
        // (25%)".
        if (TextUtils.isEmpty(formatSize(totalSize))) {
            progressSize.setVisibility(View.GONE);
        } else {
            String sizeText = formatSize(totalSize) + " (" +
                    getProgressPercent(totalSize, bytesSoFar) + "%)";
            progressSize.setText(sizeText);

            progressSize.setVisibility(View.VISIBLE);
        }
        int statusText = getStatusText(status);
        // A value of 0 means getStatusText had no text for this status, so the view is hidden
        // instead of calling setText with an invalid resource id.
        if (statusText == 0) {
            downloadStatus.setVisibility(View.GONE);
        } else {
            downloadStatus.setText(statusText);
            downloadStatus.setVisibility(View.VISIBLE);
        }

        // All buttons and the progress bar are reset before the status switch so a recycled view
        // never keeps the previous row's state.
        resumeIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.GONE);
        scheduleIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
        // Status codes of the download provider
        switch (status) {
            case 1:
                progressBar.setIndeterminate(true);
                break;
            case 4:
                resumeIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                pauseIcon.setVisibility(View.VISIBLE);
                break;
            case 8:
                progressBar.setVisibility(View.GONE);
                scheduleIcon.setVisibility(View.GONE);

                break;

            case 16:
                progressBar.setVisibility(View.GONE);

                resumeIcon.setVisibility(View.VISIBLE);
            default:
                break;

        }

        // An indeterminate bar ignores progress values, so status 1 skips setting one.
        if (status != 1) {
            progressBar.setProgress(getProgressPercent(totalSize, bytesSoFar));
        }
        long dateTime = cursor.getLong(lastModifiedColumn);

        DatePickerValue datePickerValue = new DatePickerValue(dateTime);


        dateText.setText(datePickerValue.getFormattedDate());

        int endTime = cursor.getInt(cursor.getColumnIndex("end_time"));

        int startTime = cursor.getInt(cursor.getColumnIndex("start_time"));

        // A zero start and end time means no schedule is set. Any nonzero value shows the enabled
        // schedule icon and hides pause and resume, overriding what the status switch chose.
        if (endTime == 0 && startTime == 0) {

            scheduleIcon.setImageResource(R.drawable.ic_schedule);
        } else {

            scheduleIcon.setImageResource(R.drawable.ic_schedule_enabled);
            pauseIcon.setVisibility(View.GONE);
            resumeIcon.setVisibility(View.GONE);

        }


    }


    /**
     * Percentage of bytes received, for example 250 of 1000 bytes gives 25. A total of -1 or 0
     * gives 0.
     */
    public int getProgressPercent(long totalSize, long bytesSoFar) {
        if (totalSize <= 0) {
            return 0;
        } else {
            // Multiplying before dividing keeps integer division from truncating small fractions
            // to 0; if bytesSoFar exceeds totalSize, the result goes above 100.
            return (int) ((bytesSoFar * 100) / totalSize);
        }
    }

    /**
     * Negative sizes return an empty string, which bindView treats as a signal to hide the size;
     * zero is still formatted.
     */
    private String formatSize(long size) {
        if (size >= 0) {
            return Formatter.formatFileSize(context, size);
        } else {
            return "";
        }
    }

    /**
     * Returns a string resource id for the status, or 0 for any status not listed, such as an
     * unknown value.
     */
    private int getStatusText(int status) {
        int statusText = 0;

        switch (status) {
            case 1:
            case 2:
                statusText = R.string.download_running;

                break;

            case 4:
                // Relies on the constructor's cursor being positioned on the row being bound. A
                // pause reason of 3 is shown as queued, and any other reason as paused.
                int pauseReason = cursor.getInt(reasonColumn);
                if (pauseReason == 3) {
                    statusText = R.string.download_queued;
                } else {
                    statusText = R.string.download_paused;
                }
                break;

            case 8:
                statusText = R.string.download_success;
                break;

            case 16:
                // Reason 1006: the storage had too little room for the file.
                if (cursor.getInt(reasonColumn) == 1006) {
                    statusText = R.string.dialog_insufficient_space_on_external;
                } else {
                    statusText = R.string.download_error;
                }
                break;
        }

        return statusText;
    }

    @Override
    public void onClick(View view) {
        // The tag was set in bindView to the row's download id, so the listener receives the id of
        // the row whose button was pressed.
        long id = (Long) view.getTag();

        switch (view.getId()) {
            case R.id.download_resume_bt:
                listener.resumeDownload(id);
                break;
            case R.id.download_pause_bt:
                listener.pauseDownload(id);
                break;
            case R.id.download_schedule_bt:
                listener.scheduleDownload(id);
                break;
            case R.id.download_remove_bt:
                listener.removeDownload(id);
                break;
            default:
                break;
        }

    }

    /**
     * Implemented by DownloadListActivity, which performs the download manager call and refreshes
     * the list.
     */
    public interface ActionListener {
        void pauseDownload(long downloadId);

        void removeDownload(long downloadId);

        void resumeDownload(long downloadId);

        void scheduleDownload(long downloadId);
    }
}
