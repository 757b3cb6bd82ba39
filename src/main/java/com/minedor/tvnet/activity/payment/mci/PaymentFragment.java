/*
 * Runs a two-step payment screen. requestCode asks the server for a code and stores the returned
 * factorId. confirmPayment then sends that factorId together with the code the user typed. Whether
 * the code field is visible decides which step the confirm button performs. The two callbacks
 * switch the views between the request state and the code-entry state. The tasks are static
 * singletons, so onDestroy detaches the listeners from them.
 */
package com.minedor.tvnet.activity.payment.mci;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class PaymentFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = PaymentFragment.class.getName();


    private ProgressBar progressBar;
    private Button confirmButton;
    private Button resendButton;
    private TextView hintText;
    private EditText codeInput;
    private ImageView closeButton;


    /**
     * On success the code field and the resend button become visible, which switches the confirm
     * button into its confirm step.
     */
    private ResultListener<PaymentResult> paymentCallback = new ResultListener<PaymentResult>() {
        @Override
        public void onError(Exception e) {
            hintText.setText(R.string.mt_pay_get_code_hint);
            confirmButton.setEnabled(true);
            confirmButton.setText(R.string.get_code);
            progressBar.setVisibility(View.GONE);
            showError(TAG, e);
        }

        @Override
        public void onSuccess(PaymentResult paymentResult) {
            codeInput.setVisibility(View.VISIBLE);
            hintText.setText(R.string.mt_enter_code_hint);
            // A resend replaces this value, so a confirmation always uses the factor from the most
            // recent code request.
            factorId = paymentResult.getFactorId();
            progressBar.setVisibility(View.GONE);
            codeInput.setEnabled(true);
            confirmButton.setEnabled(true);
            resendButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Handles the confirm reply; the close button was disabled in confirmPayment and is re-enabled
     * on both error paths.
     */
    private ResultListener<Void> confirmCallback = new ResultListener<Void>() {
        @Override
        public void onError(Exception e) {
            // A FilmNetException with error code -5 keeps the code-entry state and marks the field
            // invalid, so the user can retype the code without requesting a new one.
            if (e instanceof FilmNetException && ((FilmNetException) e).getErrorCode() == -5) {
                closeButton.setEnabled(true);
                confirmButton.setEnabled(true);
                codeInput.setEnabled(true);
                hintText.setText(R.string.mt_enter_code_hint);
                codeInput.setError(getString(R.string.invalid_code));
                codeInput.requestFocus();
                progressBar.setVisibility(View.GONE);
            } else {
                showError(TAG, e);
                closeButton.setEnabled(true);
                confirmButton.setEnabled(true);
                hintText.setText(R.string.mt_pay_get_code_hint);
                confirmButton.setText(R.string.get_code);
                codeInput.setText("");
                codeInput.setVisibility(View.GONE);
                resendButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(Void aVoid) {

            // Success ends the hosting activity with RESULT_OK instead of just removing this
            // fragment.
            Toast.makeText(getContext(), R.string.payment_successful, Toast.LENGTH_LONG).show();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    };

    private int movieId;
    private int voucherId;
    private int factorId;

    /**
     * Both tasks are static singletons that outlive this fragment; the loader and listener are set
     * on them again before each execute.
     */
    private PaymentTask paymentTask = PaymentTask.getInstance();
    private ConfirmPaymentTask confirmTask = ConfirmPaymentTask.getInstance();


    /**
     * Only movie_id is stored, so voucherId falls back to -1 unless voucher_id is also present in
     * the arguments.
     */
    public static PaymentFragment newInstance(int movieId) {

        Bundle args = new Bundle();
        args.putInt("movie_id", movieId);
        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives -1, which requestCode treats as an absent parameter and leaves out
        // of the request.
        movieId = getArguments().getInt("movie_id", -1);
        voucherId = getArguments().getInt("voucher_id", -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.mt_payment_fragment, container, false);

        initViews(contentView);

        return contentView;
    }

    private void initViews(View rootView) {

        confirmButton = (Button) rootView.findViewById(R.id.mt_payment_confirm_bt);
        confirmButton.setOnClickListener(this);
        hintText = (TextView) rootView.findViewById(R.id.mt_payment_hint_tv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.load_pb);
        codeInput = (EditText) rootView.findViewById(R.id.mt_payment_code_et);
        resendButton = (Button) rootView.findViewById(R.id.mt_payment_resend_code_bt);
        resendButton.setOnClickListener(this);
        closeButton = (ImageView) rootView.findViewById(R.id.mt_close_iv);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mt_payment_confirm_bt:
                // The code field is shown only after a code has been requested
                if (codeInput.getVisibility() == View.VISIBLE) {
                    confirmPayment();
                } else {
                    requestCode();
                }
                break;
            case R.id.mt_payment_resend_code_bt:
                requestCode();
                break;
            case R.id.mt_close_iv:
                // The close button is disabled while a confirmation is running, so the screen
                // can't be popped mid-request.
                getFragmentManager().popBackStackImmediate();
                break;
        }
    }

    /**
     * Switches the button text to its confirm label before the reply arrives;
     * paymentCallback.onError puts back the get_code label.
     */
    private void requestCode() {

        progressBar.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.confirm_payment);
        confirmButton.setEnabled(false);
        hintText.setText(R.string.mt_confirm_wait_message);
        paymentTask.setLoader(PaymentExecutor.getInstance());
        List<NameValuePair> parameters = new ArrayList<>();
        // For example, movieId 12 with no voucher sends only mediaId=12; with both ids present,
        // two pairs are sent.
        if (movieId != -1) {
            parameters.add(new BasicNameValuePair("mediaId", String.valueOf(movieId)));
        }
        if (voucherId != -1) {
            parameters.add(new BasicNameValuePair("VoucherId", String.valueOf(voucherId)));
        }
        paymentTask.setResultListener(paymentCallback);
        paymentTask.execute(parameters);
    }

    private void confirmPayment() {

        // The code must be at least two characters long; a shorter code shows the enter_code error
        // and sends nothing.
        if (!TextUtils.isEmpty(codeInput.getText()) && codeInput.getText().length() >= 2) {

            confirmButton.setEnabled(false);
            closeButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            hintText.setText(R.string.mt_code_wait_message);
            codeInput.setEnabled(false);
            // The loader and listener are set on the shared confirm task right before execute,
            // because it was created without them.
            confirmTask.setLoader(ConfirmPaymentExecutor.getInstance());
            confirmTask.setResultListener(confirmCallback);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("factorId", String.valueOf(factorId)));
            parameters.add(new BasicNameValuePair("code", codeInput.getText().toString()));
            confirmTask.execute(parameters);

        } else {
            codeInput.setError(getString(R.string.enter_code));
            codeInput.requestFocus();
        }

    }

    @Override
    protected String getScreenName() {
        return "MtPayment";
    }

    /**
     * Removes this fragment's callbacks from the task singletons so that a late reply doesn't
     * reach a destroyed fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (confirmTask != null) {
            paymentTask.setResultListener(null);
        }

        if (confirmTask != null) {
            confirmTask.setResultListener(null);
        }
    }
}
