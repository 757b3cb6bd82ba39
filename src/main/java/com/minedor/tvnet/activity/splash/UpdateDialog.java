package com.minedor.tvnet.activity.splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;

/**
 * Update prompt; a forced update offers "exit", a recommended one offers "continue".
 */
public class UpdateDialog extends ErrorDialog implements View.OnClickListener {

    boolean forceUpdate;
    View.OnClickListener buttonListener;

    protected UpdateDialog(Context context, boolean forceUpdate, View.OnClickListener listener) {
        super(context);
        this.forceUpdate = forceUpdate;
        this.buttonListener = listener;
        // Must run after both fields are set, because the view reads forceUpdate and wires
        // buttonListener.
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.update_dialog, null, false);
        TextView updateTv = (TextView) contentView.findViewById(R.id.update_tv);
        Button downloadBt = (Button) contentView.findViewById(R.id.update_download_bt);
        Button cancelBt = (Button) contentView.findViewById(R.id.update_cancel_bt);
        cancelBt.setOnClickListener(this);
        // The download button goes straight to the caller's listener and does not dismiss the
        // dialog.
        downloadBt.setOnClickListener(buttonListener);
        if (forceUpdate) {
            updateTv.setText(R.string.force_update_text);
            cancelBt.setText(R.string.cancel_exit);
        } else {
            updateTv.setText(R.string.recommended_update_text);
            cancelBt.setText(R.string.cancel_continue);
        }
        setView(contentView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancel_bt:
                dismiss();
                // Cancel also calls the button listener with the cancel button as its view, so
                // the listener must check the view id to tell the two buttons apart.
                buttonListener.onClick(v);
                break;

        }
    }
}
