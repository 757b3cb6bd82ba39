/*
 * Lets the user pick a daily start and end time for one download and stores them through the
 * download manager. Times are held as hour*100+minute integers, so 14:30 is 1430, and a pair of
 * zeros means no schedule. onCreate builds the view and reads any saved schedule. The two time
 * rows open radial pickers that update the fields and the confirm button's enabled state. Confirm
 * saves only when the end is later than the start, and the remove icon writes zeros back.
 */
package com.minedor.tvnet.activity.download.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.farid.radialtimepicker.RadialTimePickerDialog;
import com.mozillaonline.providers.DownloadManager;
import com.dalvenor.framework.components.ui.textview.RTextView;
import com.minedor.tvnet.R;

public class DownloadScheduleDialog extends Dialog implements View.OnClickListener
{
    private TextView startTimeView;
    private TextView endTimeView;
    private Button confirmButton;
    private DownloadManager downloader;
    /**
     * Both times start at 0, the no-schedule value, until loadSchedule or a picker sets them.
     */
    private int startTime = 0;
    private int endTime = 0;
    private long downloadId;


    public DownloadScheduleDialog(Context context, DownloadManager downloader, long downloadId)
    {
        super(context);
        this.downloadId = downloadId;
        this.downloader = downloader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature is requested before loadSchedule calls setContentView, which is the
        // order Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadSchedule();
    }

    /**
     * Sets the layout, wires the views and then fills them, so it has to run after the window
     * feature request.
     */
    private void loadSchedule()
    {
        setContentView(R.layout.download_scheduler_dialog);
        bindViews();
        // A null pair and a pair of zeros both count as no schedule. Only a stored pair fills the
        // fields and enables confirm.
        Pair<Integer, Integer> schedule = downloader.getSchedule(downloadId);
        if (schedule == null || (schedule.first == 0 && schedule.second == 0))
        {
            startTimeView.setText(getContext().getString(R.string.empty_time_text));
            endTimeView.setText(getContext().getString(R.string.empty_time_text));
        }
        else
        {
            setTimeText(startTimeView, schedule.first);
            setTimeText(endTimeView, schedule.second);
            startTime = schedule.first;
            endTime = schedule.second;
            confirmButton.setEnabled(true);
        }
    }


    private void bindViews()
    {
        // The found views are cast to RTextView, though the fields hold them as plain TextView.
        startTimeView = (RTextView) findViewById(R.id.schedule_start_time_tv);
        endTimeView = (RTextView) findViewById(R.id.schedule_end_time_tv);
        confirmButton = (Button) findViewById(R.id.schedule_confirm_bt);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.schedule_start_time_layout).setOnClickListener(this);
        findViewById(R.id.schedule_end_time_layout).setOnClickListener(this);
        findViewById(R.id.schedule_remove_iv).setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.schedule_start_time_layout:
                // The picker opens on the current value split back into hour and minute, so 1430
                // gives 14 and 30.
                RadialTimePickerDialog startPicker = new RadialTimePickerDialog(getContext(), new RadialTimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(RadialTimePickerDialog picker, int hourOfDay, int minute)
                    {
                        // Confirm is enabled only while both times are non-zero.
                        startTime = (hourOfDay * 100) + minute;
                        setTimeText(startTimeView, startTime);
                        if(startTime!=0 && endTime!=0)
                            confirmButton.setEnabled(true);
                        else
                            confirmButton.setEnabled(false);
                    }

                }, startTime / 100, startTime % 100, true, getContext().getString(R.string.start_time));
                startPicker.show();
                break;


            case R.id.schedule_end_time_layout:
                RadialTimePickerDialog endPicker = new RadialTimePickerDialog(getContext(), new RadialTimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(RadialTimePickerDialog picker, int hourOfDay, int minute)
                    {
                        endTime = (hourOfDay * 100) + minute;
                        setTimeText(endTimeView, endTime);
                        if(startTime!=0 && endTime!=0)
                            confirmButton.setEnabled(true);
                        else
                            confirmButton.setEnabled(false);
                    }

                }, endTime / 100, endTime % 100, true, getContext().getString(R.string.end_time));
                endPicker.show();
                break;
            case R.id.schedule_confirm_bt:
                // Encoded times compare in clock order, so 0930 against 1415 is a plain integer
                // check. Equal or reversed times show a toast and keep the dialog open.
                if(endTime==0 && startTime==0)
                    dismiss();
                else if (endTime > startTime)
                {
                    downloader.setSchedule(downloadId, startTime, endTime);
                    dismiss();

                }
                else
                    Toast.makeText(getContext(), R.string.invalid_schedule_time, Toast.LENGTH_SHORT).show();
                break;
            case R.id.schedule_remove_iv:
                // Zeros clear the stored schedule, and the labels go back to the empty text while
                // the dialog stays open.
                endTime=startTime=0;
                downloader.setSchedule(downloadId, startTime, endTime);
                startTimeView.setText(getContext().getString(R.string.empty_time_text));
                endTimeView.setText(getContext().getString(R.string.empty_time_text));
                break;
        }
    }


    private void setTimeText(TextView widget, int time)
    {
        // A value of 905 prints as 09:05.
        widget.setText(String.format("%02d:%02d", (time / 100), (time % 100)));
    }


}
