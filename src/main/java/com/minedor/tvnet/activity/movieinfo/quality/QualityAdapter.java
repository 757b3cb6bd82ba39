/*
 * Lists the given download qualities as rows reading "<kbps> kbps", one inflated RTextView per
 * position, and marks the row whose kbps equals the selected bitrate with the bold font and black
 * text. Each row carries its DownloadQuality as the view's tag, so a click handler that receives
 * only the View can recover which quality was picked.
 */
package com.minedor.tvnet.activity.movieinfo.quality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvenor.framework.components.ui.textview.RTextView;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;

import java.util.List;

public class QualityAdapter extends BaseAdapter {

    /**
     * Reads straight from the backing list, so a position outside 0..size-1 throws the list's
     * index exception.
     */
    public DownloadQuality getItemAt(int position) {
        return bitrates.get(position);
    }

    private List<DownloadQuality> bitrates;
    private Context context;
    private int selectedBitrate;

    public QualityAdapter(Context context, List<DownloadQuality> bitrates, int selectedBitrate) {
        this.context = context;
        this.bitrates = bitrates;
        this.selectedBitrate = selectedBitrate;
    }

    @Override
    public int getCount() {
        return bitrates.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call instead of reusing the passed view, so highlight
        // styling from one position never carries over to another.
        RTextView textView = (RTextView) LayoutInflater.from(context).inflate(R.layout.quality_row, viewGroup, false);
        textView.setText(bitrates.get(i).getKbps() + " kbps");
        // Matching is by exact kbps value: two entries with the same kbps are both highlighted,
        // and when none matches no row is.
        if (selectedBitrate == bitrates.get(i).getKbps()) {
            textView.setFont("yekan_b.ttf");
            textView.setTextColor(context.getResources().getColor(android.R.color.black));
        }
        textView.setTag(bitrates.get(i));
        return textView;
    }
}
