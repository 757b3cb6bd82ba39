/*
 * Shows a number picker for a delay and, when the confirm view is tapped, hands the chosen value
 * to a listener supplied by the caller and then closes itself.
 */
package com.minedor.tvnet.activity.live.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;

public class DelayDialog extends ErrorDialog implements View.OnClickListener {

    private NumberPicker picker;
    private OnDelayChosenListener listener;

    public interface OnDelayChosenListener {
        void onDelayChosen(int delay);
    }

    public DelayDialog(Context context, OnDelayChosenListener listener, int delay) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.get_delay_dialog, null);
        this.listener = listener;
        picker = (NumberPicker) root.findViewById(R.id.number_picker);
        // The range 0 to 120 is set before the initial value so the caller's delay is applied
        // within it.
        picker.setMaxValue(120);
        picker.setMinValue(0);
        picker.setValue(delay);
        root.findViewById(R.id.delay_confirm).setOnClickListener(this);
        setView(root);
    }

    @Override
    public void onClick(View v) {
        // Reports the value currently shown, even if the user left the initial delay unchanged.
        listener.onDelayChosen(picker.getValue());
        this.dismiss();
    }
}
