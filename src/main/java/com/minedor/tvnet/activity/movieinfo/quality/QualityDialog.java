/*
 * Shows the quality list inside a dialog built on ErrorDialog: the constructor stores the items,
 * selected bitrate and listener, then inflates the layout and attaches a QualityAdapter with an
 * item-click handler. Picking a row closes the dialog and forwards the tapped row view to the
 * caller's listener, which can read the chosen DownloadQuality from that view's tag.
 */
package com.minedor.tvnet.activity.movieinfo.quality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;
import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;

import java.util.List;

public class QualityDialog extends ErrorDialog implements AdapterView.OnItemClickListener {

    private List<DownloadQuality> items;
    private View.OnClickListener clickListener;
    private int selectedBitrate;

    public QualityDialog(Context context, List<DownloadQuality> items, int selectedBitrate, View.OnClickListener clickListener) {
        super(context);
        this.items = items;
        this.clickListener = clickListener;
        this.selectedBitrate = selectedBitrate;
        // The fields must be assigned before this call because buildView hands them to the
        // adapter.
        buildView();
    }

    private void buildView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.quality_select_dialog, null, false);
        ((ListView) v.findViewById(R.id.quality_list)).setAdapter(new QualityAdapter(getContext(), items, selectedBitrate));
        ((ListView) v.findViewById(R.id.quality_list)).setOnItemClickListener(this);
        setView(v);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Dismissal comes before the callback, so the listener runs with the dialog already
        // closed.
        dismiss();
        clickListener.onClick(view);
    }
}
