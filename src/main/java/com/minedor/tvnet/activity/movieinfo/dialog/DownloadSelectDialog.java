/*
 * Builds a dialog with one button for each download quality of a movie. Each button carries its
 * DownloadQuality as its view tag. A click first closes the dialog and then passes the clicked
 * view on to the caller's listener, which can read the tag to get that quality's URL. The buttons
 * are built inside the constructor, so the movie's download list must already be loaded when the
 * dialog is created.
 */
package com.minedor.tvnet.activity.movieinfo.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;
import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

public class DownloadSelectDialog extends ErrorDialog implements View.OnClickListener {
    /**
     * Read only while the buttons are built in the constructor.
     */
    private MovieInfo movieInfo;
    /**
     * Receives the clicked button, not this dialog, so it can call getTag on it.
     */
    private View.OnClickListener clickListener;

    public DownloadSelectDialog(Context context, MovieInfo movieInfo, View.OnClickListener listener){
        super(context);
        this.movieInfo = movieInfo;
        this.clickListener = listener;
        buildButtons();
    }

    private void buildButtons() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_download_select, null, false);
        LinearLayout parent = (LinearLayout) v.findViewById(R.id.download_contianer);
        // A null list would throw here; MovieInfo.hasDownloads is true only for a non-null,
        // non-empty list.
        for (DownloadQuality item : movieInfo.getDownloadUrlList()) {
            Button button = (Button) inflater.inflate(R.layout.download_row, null, false);
            button.setTag(item);
            button.setText(getContext().getString(R.string.quality) + " " + item.getQualityName());
            button.setOnClickListener(this);
            // A view inflated with a null root has no layout params until it is added; addView
            // gives it LinearLayout params, which the next line casts and edits.
            parent.addView(button);
            ((LinearLayout.LayoutParams) button.getLayoutParams()).setMargins(0, 2, 0, 0);
        }
        setView(v);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the caller's listener runs, so that listener can open new
        // UI without this dialog staying on top.
        dismiss();
        clickListener.onClick(v);
    }
}
