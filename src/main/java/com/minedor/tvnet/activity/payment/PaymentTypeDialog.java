/*
 * Dialog that lets the user choose between a single purchase and a subscription. It reports the
 * choice to an optional listener and then dismisses itself. The view is inflated and attached in
 * the constructor, so the dialog is ready to show as soon as it is built.
 */
package com.minedor.tvnet.activity.payment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;

public final class PaymentTypeDialog extends ErrorDialog implements View.OnClickListener {

    @Nullable
    private PaymentTypeListener listener;

    public PaymentTypeDialog(@NonNull Context context, @Nullable PaymentTypeListener listener) {
        super(context);
        this.listener = listener;
        buildView();
    }

    private void buildView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.payment_type_select_dialog, null, false);
        v.findViewById(R.id.payment_type_select_single_purchase_bt).setOnClickListener(this);
        v.findViewById(R.id.payment_type_select_subscription_purchase_bt).setOnClickListener(this);
        setView(v);
    }

    @Override
    public void onClick(View v) {
        // Each click reports at most one choice before dismissing; with a null listener the dialog
        // just closes.
        if (v.getId() == R.id.payment_type_select_single_purchase_bt) {
            if (listener != null) {
                listener.onSingleSelected();
            }
        }
        if (v.getId() == R.id.payment_type_select_subscription_purchase_bt) {
            if (listener != null) {
                listener.onSubscriptionSelected();
            }
        }
        dismiss();
    }

    public interface PaymentTypeListener {
        void onSubscriptionSelected();

        void onSingleSelected();
    }
}
