/*
 * Adapts a list of amount strings to grid cells. Each cell shows one amount formatted through a
 * string resource, and recycled cells are reused through a ViewHolder kept in the view tag.
 */
package com.minedor.tvnet.activity.payment.credit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minedor.tvnet.R;

import java.util.List;

public class PaymentAmountAdapter extends BaseAdapter {

    private List<String> items;

    public PaymentAmountAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid instead of a NullPointerException.
        return items == null ? 0 : items.size();
    }

    /**
     * The position is passed straight to the list, so out-of-range positions throw from the list
     * itself.
     */
    public String getAmount(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAmount(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so click handling must rely on the position or the item, as
        // AmountSelectDialog does.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated only when there is no recycled view; otherwise the holder cached
        // in the tag avoids another findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bazaar_payment_row, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.bazaar_row_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Numeric amounts are shown in tomans; anything else falls back to the raw rial text
        try {
            // For example, "50000" parses and is shown as 5000, while a non-numeric string fails
            // to parse and is shown as is.
            holder.nameView.setText(parent.getContext().getString(R.string.bazaar_sku_holder_tomans, Integer.parseInt(getAmount(position)) / 10));
        } catch (Exception e) {
            holder.nameView.setText(parent.getContext().getString(R.string.bazaar_sku_holder_rials, getAmount(position)));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;

    }
}
