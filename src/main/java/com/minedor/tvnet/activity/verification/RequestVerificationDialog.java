/*
 * Collects a phone number, sends it through RequestVerificationCache and reacts to the answer. A
 * click checks the field, locks the button and shows progress while the request runs. An error
 * unlocks the button for another try. Success stores the time and phone in preferences, closes the
 * dialog and, if asked, opens VerificationDialog with the caller's listener.
 */
package com.minedor.tvnet.activity.verification;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;
import com.minedor.tvnet.activity.verification.request.RequestVerificationCache;
import com.minedor.tvnet.util.AppPrefs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sign-in step 1: asks for the phone number and has the server send a code by SMS. The time of
 * the request and the phone are kept in the "shg" preferences, where the home footer and the code
 * step read them.
 */
public class RequestVerificationDialog extends ErrorDialog implements View.OnClickListener, ResultListener<Boolean> {

    private static final String TAG = RequestVerificationDialog.class.getName();

    private final Activity activity;
    /**
     * True opens the code step as soon as the code is sent; false leaves it to the caller.
     */
    private final boolean continueToCode;
    /**
     * Not used here except to be passed on to VerificationDialog.
     */
    private final ResultListener<VerifyResult> verifyListener;
    private EditText phoneInput;
    private View sendButton;
    private View progressBar;
    /**
     * Kept from the click, so onSuccess stores the number that was actually sent even if the field
     * changed meanwhile.
     */
    private String phoneNumber;

    public RequestVerificationDialog(Activity activity, boolean continueToCode, ResultListener<VerifyResult> verifyListener) {
        super(activity);
        this.activity = activity;
        this.continueToCode = continueToCode;
        this.verifyListener = verifyListener;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.request_verification_dialog, null, false);
        phoneInput = (EditText) contentView.findViewById(R.id.request_verification_phone_et);
        sendButton = contentView.findViewById(R.id.request_verification_send_bt);
        sendButton.setOnClickListener(this);
        progressBar = contentView.findViewById(R.id.request_verification_pb);
        setView(contentView);
    }

    @Override
    public void onClick(View v) {
        // Only emptiness is checked; any other text is sent as typed.
        if (TextUtils.isEmpty(phoneInput.getText())) {
            phoneInput.setError(getContext().getString(R.string.verification_phone_empty_error));
            return;
        }
        phoneNumber = phoneInput.getText().toString();
        // Disabled until onError, so this dialog runs one request at a time.
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
        RequestVerificationCache request = RequestVerificationCache.getInstance();
        // The listener is set before execute so the answer reaches this dialog.
        request.setResultListener(this);
        request.execute(params);
    }

    @Override
    public void onError(Exception e) {
        sendButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        showError(TAG, e);
    }

    @Override
    public void onSuccess(Boolean result) {
        // The request time is stored in milliseconds since the epoch, next to the phone that was
        // sent.
        AppPrefs.getPreferences(activity, "shg", Context.MODE_PRIVATE).edit()
                .putLong("lvcrt", Calendar.getInstance().getTimeInMillis())
                .putString("phone", phoneNumber)
                .apply();
        dismiss();
        // The Boolean result is not read; any success closes the dialog.
        if (continueToCode) {
            new VerificationDialog(activity, verifyListener).show();
        }
    }
}
