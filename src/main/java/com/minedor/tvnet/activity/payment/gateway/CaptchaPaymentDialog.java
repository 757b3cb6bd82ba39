/*
 * Shows a captcha in a dialog, checks the typed answer locally, and only then starts the payment
 * request chosen by paymentMethod, sending the movie id as its single parameter. The dialog
 * registers itself as the task's result listener, so both outcomes come back to onSuccess or
 * onError here. Those methods close the dialog and pass the result on to the optional caller
 * callback. The refresh control swaps in a new captcha. The keyboard's Done action goes through
 * the same confirm click, so every submission passes the same checks.
 */
package com.minedor.tvnet.activity.payment.gateway;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.payment.gateway.mci.MciPaymentTask;
import com.minedor.tvnet.activity.payment.gateway.mtn.MtnPaymentTask;
import com.minedor.tvnet.activity.payment.purchase.PurchaseTask;
import com.minedor.tvnet.util.captcha.CaptchaGenerator;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The dialog is its own click, editor-action and task result listener, which keeps the whole
 * captcha and payment exchange inside this one object.
 */
public class CaptchaPaymentDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener,
        ResultListener<Boolean> {

    private EditText captchaInput;
    private Button confirmButton;
    private ImageView captchaImage;
    private View waitingView;

    /**
     * May be null; the dialog still dismisses itself on either result when no callback was given.
     */
    private ResultListener<Boolean> callback;

    /**
     * Replaced on every refresh, and verify always runs against the current instance, so the check
     * matches the image being shown.
     */
    private CaptchaGenerator captchaGenerator;

    private Context context;
    private int movieId;
    private int paymentMethod;

    public CaptchaPaymentDialog(Context context, int movieId,
                                @Nullable ResultListener<Boolean> callback, int paymentMethod) {
        super(context);
        this.movieId = movieId;
        this.callback = callback;
        this.paymentMethod = paymentMethod;
        this.context = context;

        initViews();
    }

    private void initViews() {

        // Must come before setContentView at the end of this method, because Android rejects
        // window features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.payment_captcha_verify_dialog, null, false);
        waitingView = contentView.findViewById(R.id.mtn_payment_waiting);
        confirmButton = (Button) contentView.findViewById(R.id.pay_confirm);
        confirmButton.setOnClickListener(this);
        captchaInput = (EditText) contentView.findViewById(R.id.pay_et);
        captchaInput.setOnEditorActionListener(this);
        contentView.findViewById(R.id.pay_refresh).setOnClickListener(this);
        captchaImage = (ImageView) contentView.findViewById(R.id.pay_captcha);

        // The view size of 200 by 100 dp is scaled to pixels by screen density; for example, at
        // density 2.0 it becomes 400 by 200 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                context.getResources().getDisplayMetrics());

        captchaGenerator = new CaptchaGenerator(300, 150);
        captchaImage.setImageBitmap(captchaGenerator.getBitmap());
        captchaImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // Payment methods: 8 = MTN, 4 = MCI, otherwise credit
        if (paymentMethod == 8) {
            TextView paymentHeader = ((TextView) contentView.findViewById(R.id.payment_header));
            paymentHeader.setText(R.string.mtn_payment_header);
        } else if (paymentMethod == 4) {
            TextView paymentHeader = ((TextView) contentView.findViewById(R.id.payment_header));
            paymentHeader.setText(R.string.mci_payment_header);
        } else {
            TextView paymentHeader = ((TextView) contentView.findViewById(R.id.payment_header));
            paymentHeader.setText(R.string.credit_payment_header);
        }

        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_confirm) {
            // The empty check runs first, so verify is only given a non-empty answer.
            if (TextUtils.isEmpty(captchaInput.getText())) {
                captchaInput.setError(context.getString(R.string.captcha_empty_error));
            } else if (!captchaGenerator.verify(captchaInput.getText().toString())) {
                captchaInput.setError(context.getString(R.string.captcha_not_correct_error));
            } else {
                // Neither the button nor the waiting view is restored later, since both task
                // outcomes dismiss the dialog.
                confirmButton.setEnabled(false);
                waitingView.setVisibility(View.VISIBLE);
                AsyncRequest<Boolean> requestTask;

                // Only 1, 4 and 8 map to a task; any other value reaches the throw, even though
                // initViews showed the credit header for it.
                if (paymentMethod == 4) {
                    requestTask = MciPaymentTask.getInstance();
                } else if (paymentMethod == 8) {
                    requestTask = MtnPaymentTask.getInstance();
                } else if (paymentMethod == 1) {
                    requestTask = PurchaseTask.getInstance();
                } else {
                    throw new InvalidParameterException("Invalid payment method passed to dialog");
                }

                // Each task comes from a static getInstance, so this sets the listener on an
                // object that other callers of getInstance also receive.
                requestTask.setResultListener(CaptchaPaymentDialog.this);
                List<NameValuePair> parameters = new ArrayList<>();
                parameters.add(new BasicNameValuePair("movieId", String.valueOf(movieId)));
                requestTask.execute(parameters);


            }
        } else if (v.getId() == R.id.pay_refresh) {
            // Clearing the field stops an answer typed for the old image from being checked
            // against the new one.
            captchaInput.setText("");
            captchaGenerator = new CaptchaGenerator(300, 150);
            captchaImage.setImageBitmap(captchaGenerator.getBitmap());
        }
    }

    @Override
    public void onError(Exception e) {
        // The dialog is dismissed before the callback runs, so the caller sees the result only
        // after the dialog has closed.
        dismiss();

        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    public void onSuccess(Boolean result) {
        dismiss();

        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Routes Done through the confirm button's click handler, so keyboard submission gets the
        // same empty and captcha checks.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            confirmButton.performClick();
            return true;
        }

        return false;
    }
}
