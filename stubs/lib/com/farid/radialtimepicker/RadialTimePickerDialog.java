/*
 * Stand-in for the time picker library com.farid.radialtimepicker (not served by the registry this
 * build uses): a modal dialog with a title, the platform's TimePicker and an OK button that hands
 * the chosen time to the listener.
 */
package com.farid.radialtimepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

public class RadialTimePickerDialog extends Dialog {

    private final TimePicker timePicker;

    @SuppressWarnings("deprecation")
    public RadialTimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay,
                                  int minute, boolean is24HourMode, String title) {
        super(context);
        setTitle(title);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourMode);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);

        Button ok = new Button(context);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTimeSet(RadialTimePickerDialog.this, timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());
                dismiss();
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(timePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** The picker widget, e.g. for a test to set a time before pressing OK. */
    public TimePicker getTimePicker() {
        return timePicker;
    }

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
    }
}
