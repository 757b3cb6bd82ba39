/*
 * Supplies a date spinner with the current day and the thirteen days before it, newest first. The
 * constructor fills two parallel lists once: dates holds the yyyy-MM-dd text that goes out with
 * the listing request, and labels holds the DatePickerValue text shown to the user. getView and
 * getDropDownView display labels, while getItem and getDate return the matching dates entry, so
 * both lists must keep the same length and order.
 */
package com.minedor.tvnet.activity.live.epg;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalvenor.framework.util.date.DatePickerValue;
import com.minedor.tvnet.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSpinnerAdapter implements SpinnerAdapter {

    private List<String> labels;
    private List<String> dates;

    @Override
    public Object getItem(int position) {
        return getDate(position);
    }

    /**
     * Each pass takes a fresh Calendar for now and steps back i days, so i = 0 is today at
     * position 0 and i = 13 is thirteen days ago at position 13. Both texts come from that same
     * calendar in the default time zone.
     */
    public DateSpinnerAdapter() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        labels = new ArrayList<>();
        dates = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i * -1);
            DatePickerValue pickerValue = new DatePickerValue(calendar);
            dates.add(formatter.format(calendar.getTime()));
            labels.add(pickerValue.getFormattedDate());
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_spinner_dropdown, parent, false);
        TextView title = (TextView) root.findViewById(R.id.tv);
        title.setText(labels.get(position));
        return root;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_spinner_view, parent, false);
        TextView title = (TextView) root.findViewById(R.id.tv);
        title.setText(labels.get(position));
        return root;
    }

    @Override
    public int getCount() {
        // Must equal the loop bound in the constructor, since positions index straight into labels
        // and dates.
        return 14;
    }

    public String getDate(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
