/*
 * The constructor fills the confirmation text with the voucher's name and price and wires both
 * buttons to one click handler. Confirm locks the button, shows progress and runs the shared
 * BuyVoucherTask, with BuyVoucherHandler as loader and this dialog as listener; cancel just
 * closes. Either outcome closes the dialog and is forwarded unchanged to the caller's listener.
 */
package com.minedor.tvnet.activity.voucher.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BasePaymentActivity;
import com.minedor.tvnet.activity.master.ErrorDialog;
import com.minedor.tvnet.activity.voucher.Voucher;
import com.minedor.tvnet.activity.voucher.purchase.BuyVoucherHandler;
import com.minedor.tvnet.activity.voucher.purchase.BuyVoucherTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to confirm a voucher purchase, then buys it and hands the outcome to the
 * caller's listener.
 */
public class VoucherPaymentDialog extends ErrorDialog implements View.OnClickListener, ResultListener<Boolean> {

    private final Voucher voucher;
    private final ResultListener<Boolean> paymentListener;
    private View confirmButton;
    private View progressBar;

    /**
     * Payment type 1 is the wallet, the only way a voucher is bought here.
     */
    public VoucherPaymentDialog(BasePaymentActivity activity, Voucher voucher, ResultListener<Boolean> paymentListener, int paymentType) {
        super(activity);
        this.voucher = voucher;
        this.paymentListener = paymentListener;
        // The price is shown in tomans by integer division of the rials, so 50005 becomes 5000.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.voucher_payment_dialog, null, false);
        ((TextView) contentView.findViewById(R.id.voucher_payment_tv))
                .setText(activity.getString(R.string.voucher_payment_confirm_text, voucher.getName(), voucher.getPrice() / 10));
        confirmButton = contentView.findViewById(R.id.voucher_payment_confirm_bt);
        confirmButton.setOnClickListener(this);
        // Cancel shares the click listener; onClick tells the two buttons apart by id.
        contentView.findViewById(R.id.voucher_payment_cancel_bt).setOnClickListener(this);
        progressBar = contentView.findViewById(R.id.voucher_payment_pb);
        setView(contentView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voucher_payment_confirm_bt) {
            // Disabled so a second tap cannot buy the voucher twice while the request runs; it is
            // never re-enabled because both outcomes close the dialog.
            confirmButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The voucher id is the only parameter sent.
            params.add(new BasicNameValuePair("VoucherId", String.valueOf(voucher.getId())));
            BuyVoucherTask task = BuyVoucherTask.getInstance();
            // The task is a singleton, so its loader and listener are set on each purchase.
            task.setLoader(BuyVoucherHandler.getInstance());
            task.setResultListener(this);
            task.execute(params);
        } else {
            dismiss();
        }
    }

    @Override
    public void onError(Exception e) {
        // The dialog does not show the error itself. paymentListener must be non-null, because
        // both callbacks call it.
        dismiss();
        paymentListener.onError(e);
    }

    @Override
    public void onSuccess(Boolean result) {
        dismiss();
        paymentListener.onSuccess(result);
    }
}
