/*
 * Turns cached notification pages into list rows showing each message and its date. Paging,
 * loading and error reporting come from LoadableAdapter; this class supplies item lookup and row
 * views. Rows are recycled through a ViewHolder stored under the holder_tag view tag. Any failure
 * while fetching or binding an item is only logged, and an item that cannot be fetched shows as a
 * blank row.
 */
package com.minedor.tvnet.activity.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.framework.util.date.DatePickerValue;
import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.list.adapter.LoadableAdapter;
import com.minedor.tvnet.R;

import java.util.Calendar;
import java.util.TimeZone;

public class NotificationAdapter extends LoadableAdapter<NotificationItem> {

    private static class ViewHolder {
        TextView title;
        TextView date;
    }

    private static final String TAG = NotificationAdapter.class.getSimpleName();

    /**
     * Used only to inflate row layouts.
     */
    private Context context;

    public NotificationAdapter(PageCache<NotificationItem> cache,
                               ErrorListener errorListener,
                               Context context) {
        super(cache, errorListener);
        this.context = context;
    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    protected void onLoadFinished() {

    }

    @Override
    public Object getItem(int position) {
        // Returns null when the cache cannot supply the item, and getView then blanks the row.
        Object result = null;
        try {
            result = getDataSource().getItem(position);
        } catch (Exception e) {
            Log.e(TAG, "Can not load notification", e);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are not identified by id.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag(R.id.holder_tag);
            } else {
                // Inflated without a parent, so the layout parameters on the row layout's root are
                // not applied by inflation.
                convertView = LayoutInflater.from(context).inflate(R.layout.notification_row, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.notification_row_tv);
                holder.date = (TextView) convertView.findViewById(R.id.notification_row_date);
                convertView.setTag(R.id.holder_tag, holder);
            }

            NotificationItem item = (NotificationItem) getItem(position);
            if (item != null) {
                holder.title.setText(item.getMessage());
                // dateTime is taken as epoch milliseconds and read in UTC before DatePickerValue
                // formats it.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(item.getDateTime());
                DatePickerValue dp = new DatePickerValue(calendar);
                holder.date.setText(dp.getFormattedDate());
            } else {
                // A recycled view would otherwise keep the previous row's text.
                holder.title.setText("");
                holder.date.setText("");
            }
        } catch (Exception e) {
            // Failures are only logged, and the view is returned as far as it was filled.
            Log.i(TAG, e.getMessage(), e);
        }
        return convertView;
    }
}
