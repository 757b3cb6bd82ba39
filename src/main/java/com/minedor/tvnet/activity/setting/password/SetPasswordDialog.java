/*
 * A dialog that collects a new password twice, checks it locally and sends it through the shared
 * SetPasswordRequest, acting as that request's listener. Construction inflates the layout and
 * binds listener and loader, so the request reports to the most recently built dialog. Failures go
 * through ErrorDialog's error display; success shows a toast when the server answers true, then
 * closes the dialog.
 */
package com.minedor.tvnet.activity.setting.password;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetPasswordDialog extends ErrorDialog implements View.OnClickListener, ResultListener<Boolean> {
    private EditText passwordEditText;
    private EditText repeatPasswordEditText;
    private SetPasswordRequest request = SetPasswordRequest.getInstance();
    private final static String TAG = SetPasswordDialog.class.getName();

    public SetPasswordDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.set_password_layout, null, false);
        passwordEditText = (EditText) view.findViewById(R.id.set_password_et1);
        repeatPasswordEditText = (EditText) view.findViewById(R.id.set_password_et2);
        view.findViewById(R.id.set_password_confirm_bt).setOnClickListener(this);
        request.setResultListener(this);
        request.setLoader(SetPasswordLoader.getInstance());
        setView(view);
    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure, so each click marks at most one
        // field: empty password, empty repeat, mismatch, then length.
        if (TextUtils.isEmpty(passwordEditText.getText())) {
            passwordEditText.setError(getContext().getString(R.string.password_empty_error_message));
            return;
        } else if (TextUtils.isEmpty(repeatPasswordEditText.getText())) {
            repeatPasswordEditText.setError(getContext().getString(R.string.password_repeat_empty_error_message));
            return;
        } else if (!passwordEditText.getText().toString().equals(repeatPasswordEditText.getText().toString())) {
            passwordEditText.setError(getContext().getString(R.string.password_not_match_error_message));
            return;
        } else if (passwordEditText.getText().length() < 3) {
            passwordEditText.setError(getContext().getString(R.string.password_min_char_error_message));
            return;
        }
        request.execute(new ArrayList<NameValuePair>() {
            {
                // Only the first field is sent, under the parameter name password, since the check
                // above already made both fields equal.
                add(new BasicNameValuePair("password", passwordEditText.getText().toString()));
            }
        });
    }

    @Override
    public void onError(Exception e) {
        showError(TAG, e);
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        // A false result still closes the dialog, just without the toast.
        if (aBoolean)
            Toast.makeText(getContext(), R.string.password_set_message, Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
