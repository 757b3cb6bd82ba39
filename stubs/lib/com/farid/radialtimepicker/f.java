/*
 * Stand-in for the time picker library com.farid.radialtimepicker (not served by the registry this
 * build uses): the obfuscated name under which DownloadScheduleDialog opens RadialTimePickerDialog.
 */
package com.farid.radialtimepicker;

import android.content.Context;

public class f extends RadialTimePickerDialog {

    private f(Context context, final c listener, int hourOfDay, int minute, boolean is24HourMode,
              String title) {
        super(context, new OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialTimePickerDialog dialog, int hour, int min) {
                listener.a((f) dialog, hour, min);
            }
        }, hourOfDay, minute, is24HourMode, title);
    }

    /**
     * A picker showing hourOfDay:minute under title; call show() to open it.
     */
    public static f a(Context context, c listener, int hourOfDay, int minute, boolean is24HourMode,
                      String title) {
        return new f(context, listener, hourOfDay, minute, is24HourMode, title);
    }

    /** Receives the time picked. */
    public interface c {
        void a(f picker, int hourOfDay, int minute);
    }
}
