/*
 * The constructor reads the saved phone from the "shg" preferences into the hint and wires the
 * confirm button. A click checks the code, locks the button, shows the progress bar and runs the
 * shared VerificationCache request with this dialog as its listener. A failure unlocks the button
 * and passes the error to showError. A success saves the session, removes the "lvcrt" flag, closes
 * the dialog and hands the result on to the caller's listener.
 */
package com.minedor.tvnet.activity.verification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.master.ErrorDialog;
import com.minedor.tvnet.activity.verification.status.VerificationCache;
import com.minedor.tvnet.util.AppPrefs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in step 2: sends the SMS code for the phone kept by step 1 and, when the server accepts it,
 * stores the session it answers.
 */
public class VerificationDialog extends ErrorDialog implements View.OnClickListener, ResultListener<VerifyResult> {

    private static final String TAG = VerificationDialog.class.getName();

    private final Activity activity;
    private final ResultListener<VerifyResult> verifyListener;
    /**
     * Same preferences file the phone step writes; "phone" is read both for the hint and for the
     * request, and "lvcrt" is removed on success.
     */
    private final SharedPreferences prefs;
    private EditText codeInput;
    private View confirmButton;
    private View progressBar;

    public VerificationDialog(Activity activity, ResultListener<VerifyResult> verifyListener) {
        super(activity);
        this.activity = activity;
        this.verifyListener = verifyListener;
        prefs = AppPrefs.getPreferences(activity, "shg", Context.MODE_PRIVATE);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.verification_dialog, null, false);
        ((TextView) contentView.findViewById(R.id.verification_hint_tv))
                .setText(activity.getString(R.string.verification_code_hint, prefs.getString("phone", "")));
        codeInput = (EditText) contentView.findViewById(R.id.verification_code_et);
        confirmButton = contentView.findViewById(R.id.verification_confirm_bt);
        confirmButton.setOnClickListener(this);
        progressBar = contentView.findViewById(R.id.verification_pb);
        setView(contentView);
    }

    @Override
    public void onClick(View v) {
        // An empty code only marks the field with an error; no request is sent and the button
        // stays enabled.
        if (TextUtils.isEmpty(codeInput.getText())) {
            codeInput.setError(getContext().getString(R.string.verification_code_empty_error));
            return;
        }
        // Stays locked until onError re-enables it, so a second tap cannot start a parallel
        // request; on success the dialog closes instead.
        confirmButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A missing phone is sent as an empty string rather than left out.
        params.add(new BasicNameValuePair("phoneNumber", prefs.getString("phone", "")));
        params.add(new BasicNameValuePair("code", codeInput.getText().toString()));
        VerificationCache request = VerificationCache.getInstance();
        // The request is a singleton, so the listener is set again on every click to route this
        // result to this dialog.
        request.setResultListener(this);
        request.execute(params);
    }

    @Override
    public void onError(Exception e) {
        confirmButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        showError(TAG, e);
    }

    @Override
    public void onSuccess(VerifyResult result) {
        // The session is stored before dismissal and before the caller is told, so the caller's
        // onSuccess already sees it saved.
        UserSession.getInstance().saveLogin(activity, result);
        // The code step is done, so the home footer stops offering it.
        prefs.edit().remove("lvcrt").apply();
        dismiss();
        // The caller may pass null when it needs no callback.
        if (verifyListener != null) {
            verifyListener.onSuccess(result);
        }
    }
}
