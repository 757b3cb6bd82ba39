/*
 * Confirmation dialog for buying a movie with account credit. It shows the title, the price and
 * the current credit, and on confirm it runs the shared PurchaseTask with PurchaseFetcher and the
 * movie id. The dialog is itself the task's result listener: it updates the progress button and
 * then forwards the outcome to an optional outer listener. On success it closes after one second;
 * on error it stays open with the confirm button enabled again.
 */
package com.minedor.tvnet.activity.payment.purchase;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PurchaseConfirmDialog extends ErrorDialog implements View.OnClickListener, ResultListener<Boolean> {
    private MovieInfo movieInfo;
    private CircularProgressButton confirmButton;
    private int creditAmount;
    private ResultListener<Boolean> listener;

    /**
     * The fields must be assigned before setupView runs, because it reads the movie and the
     * credit.
     */
    public PurchaseConfirmDialog(Context context, MovieInfo movie, @Nullable ResultListener<Boolean> listener, int credit) {
        super(context);
        movieInfo = movie;
        creditAmount = credit;
        this.listener = listener;
        setupView();
    }

    private void setupView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.credit_pay_confirm_dialog, null, false);
        ((TextView) contentView.findViewById(R.id.credit_pay_tv)).setText(getContext().getString(R.string.credit_pay_text, movieInfo.getTitle(), movieInfo.getPrice() / 10));
        ((TextView) contentView.findViewById(R.id.credit_pay_credit_tv)).setText(getContext().getString(R.string.credit_amount_text_holder, creditAmount / 10));
        confirmButton = (CircularProgressButton) contentView.findViewById(R.id.credit_pay_confirm_bt);
        // In indeterminate mode a progress value of 50 spins, 100 shows completion and -1 shows
        // the error state.
        confirmButton.setIndeterminateProgressMode(true);
        confirmButton.setOnClickListener(this);
        contentView.findViewById(R.id.credit_pay_cancel_bt).setOnClickListener(this);
        setView(contentView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.credit_pay_cancel_bt:
                dismiss();
                break;

            case R.id.credit_pay_confirm_bt:
                // Disabling clicks stops a second purchase request while the first is running.
                confirmButton.setClickable(false);
                confirmButton.setProgress(50);
                confirmPurchase();
                break;
        }
    }

    private void confirmPurchase() {
        // The task is shared, so the loader and listener are set again on every confirm. The
        // listener is whichever dialog confirmed last.
        PurchaseTask task = PurchaseTask.getInstance();
        task.setLoader(PurchaseFetcher.getInstance());
        task.setResultListener(this);
        // An anonymous ArrayList subclass whose initializer adds the single movieId pair.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>() {
            {
                add(new BasicNameValuePair("movieId", String.valueOf(movieInfo.getId())));
            }
        };
        task.execute(pairs);
    }

    @Override
    public void onError(Exception e) {
        // The button is re-enabled so the user can retry after a failure.
        confirmButton.setClickable(true);
        confirmButton.setProgress(-1);
        if (listener != null)
            listener.onError(e);
    }

    private void dismissDelayed() {
        // Handler() binds to the looper of the thread calling onSuccess, so the dismiss runs there
        // one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PurchaseConfirmDialog.this.dismiss();
            }
        }, 1000);
    }

    @Override
    public void onSuccess(Boolean data) {
        // The button shows completion first, then the dialog closes after a delay so the user can
        // see it.
        confirmButton.setProgress(100);
        dismissDelayed();
        if (listener != null)
            listener.onSuccess(data);
    }
}
