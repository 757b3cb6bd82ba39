/*
 * Shows a movie's description text inside the ErrorDialog shell by inflating a dedicated layout
 * and installing it as the dialog's view.
 */
package com.minedor.tvnet.activity.movieinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;

public class DescriptionDialog extends ErrorDialog {

    private String description;

    /**
     * The description must be assigned before initView runs, because initView reads it when
     * filling the text view.
     */
    public DescriptionDialog(Context context, String description) {
        super(context);
        this.description = description;
        initView();
    }

    private void initView() {
        // Inflated without a parent; setView then attaches it to the dialog.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.movie_description_dialog, null, false);
        TextView detailTextView = (TextView) view.findViewById(R.id.description_tv);
        detailTextView.setText(description);
        setView(view);
    }
}
