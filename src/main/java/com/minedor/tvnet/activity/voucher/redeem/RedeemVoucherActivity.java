/*
 * Lets a signed-in user redeem a voucher code that is typed in, scanned, or passed in through a
 * VIEW intent link. Every path ends in submitCode, which disables both buttons and runs the shared
 * RedeemVoucherTask with a single Voucher parameter. The task calls back onError or onSuccess, and
 * both re-enable the buttons and hide the loading view. Scanning first goes through the camera
 * permission flow, whose answer arrives in onRequestPermissionsResult, and the scanned text comes
 * back in onActivityResult.
 */
package com.minedor.tvnet.activity.voucher.redeem;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.activity.splash.SplashActivityNew;

import eu.livotov.zxscan.ZXScanHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RedeemVoucherActivity extends BaseActivity implements View.OnClickListener, ResultListener<Boolean> {

    private static final String TAG = RedeemVoucherActivity.class.getName();
    /**
     * Shared singleton task; setupTask points its listener at this activity, so the most recently
     * created screen receives the results.
     */
    private RedeemVoucherTask redeemTask = RedeemVoucherTask.getInstance();
    private EditText codeInput;
    private View confirmButton;
    private View scannerButton;
    private String eventCategory = "Redeem Voucher";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_voucher_activity);

        // Order matters here: the task and the views must be ready before handleIntent, because a
        // link can submit a code at once and submitCode touches both buttons.
        setupTask();
        initViews();
        handleIntent();
    }

    private void handleIntent() {

        try {
            Intent intent = getIntent();
            if (intent != null) {
                Uri data = intent.getData();
                // Only VIEW intents that carry a URI are treated as links; a normal launch falls
                // through and nothing is submitted.
                if (data != null && Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
                    if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().isVerified()) {

                        String code;

                        // Both branches take the last path segment, so a link whose path ends in
                        // /CODE submits CODE whatever its authority.
                        if (data.getAuthority().equalsIgnoreCase("vouchercode")) {
                            code = data.getLastPathSegment();
                        } else {
                            code = data.getLastPathSegment();
                        }

                        showLoading();
                        submitCode(code);
                    } else {
                        // A user who isn't both logged in and verified is sent to the splash
                        // screen, and this screen closes without submitting.
                        Toast.makeText(RedeemVoucherActivity.this, R.string.sign_in_to_use_code_message, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(RedeemVoucherActivity.this, SplashActivityNew.class));
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading the link, such as one from a URI with no authority, is
            // reported as an invalid code and hides the loading view.
            Toast.makeText(RedeemVoucherActivity.this, R.string.scan_invalid_code_error_message, Toast.LENGTH_SHORT).show();
            hideLoading();
        }
    }

    private void setupTask() {
        redeemTask.setLoader(RedeemVoucherHandler.getInstance());
        redeemTask.setResultListener(RedeemVoucherActivity.this);
    }

    private void initViews() {
        codeInput = (EditText) findViewById(R.id.redeem_voucher_et);
        confirmButton = findViewById(R.id.redeem_voucher_confirm_bt);
        confirmButton.setOnClickListener(RedeemVoucherActivity.this);
        scannerButton = findViewById(R.id.redeem_voucher_scanner_bt);
        scannerButton.setOnClickListener(RedeemVoucherActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redeem_voucher_confirm_bt:
                // Empty input sets an inline error on the field and sends nothing.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    codeInput.setError(getString(R.string.code_empty_error));
                } else {
                    submitCode(codeInput.getText().toString());
                }
                break;
            case R.id.redeem_voucher_scanner_bt:
                onScanClicked();
                break;
        }
    }

    private void onScanClicked() {
        trackEvent("Drawer", "scanner", "clicked");
        // Three cases apply. If the permission is already held, the scanner starts. If Android
        // asks for a rationale, a dialog explains first and its button makes the request.
        // Otherwise the request is made at once.
        if (ContextCompat.checkSelfPermission(RedeemVoucherActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            trackEvent("Drawer", "scanner", "permission granted");
            startScan();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(RedeemVoucherActivity.this, Manifest.permission.CAMERA)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.camera_permission_desc)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 701 ties this request to the check in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(RedeemVoucherActivity.this, new String[]{Manifest.permission.CAMERA}, 701);
                        }
                    })
                    .show();
            trackEvent("Drawer", "scanner", "permission asked");
        } else {
            ActivityCompat.requestPermissions(RedeemVoucherActivity.this, new String[]{Manifest.permission.CAMERA}, 701);
        }
    }

    void startScan() {
        // 132 is the request code that onActivityResult matches to read the scanned text.
        ZXScanHelper.scan(RedeemVoucherActivity.this, 132);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 701) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                Toast.makeText(RedeemVoucherActivity.this, R.string.permission_denied, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    private void submitCode(String code) {
        // The buttons stay disabled until onError or onSuccess runs, so a second submission can't
        // start while one is pending.
        scannerButton.setEnabled(false);
        confirmButton.setEnabled(false);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Voucher", code));
        redeemTask.execute(params);
        trackEvent(eventCategory, "send code", "");
    }

    @Override
    public void onError(Exception e) {
        scannerButton.setEnabled(true);
        confirmButton.setEnabled(true);
        handleError(TAG, e);
        trackEvent(eventCategory, "error", "");

        // Runs on both outcomes to undo the showLoading that the link path calls.
        hideLoading();
    }

    @Override
    public void onSuccess(Boolean result) {
        scannerButton.setEnabled(true);
        confirmButton.setEnabled(true);

        Toast.makeText(RedeemVoucherActivity.this, R.string.code_confirmed_message, Toast.LENGTH_SHORT).show();
        trackEvent(eventCategory, "success", "");

        hideLoading();
    }

    @Override
    protected String getScreenName() {
        return "redeem voucher";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 132) {
            // A cancelled scan does nothing, since no code has been submitted yet.
            if (resultCode == Activity.RESULT_OK) {
                String result = ZXScanHelper.getScannedCode(data);
                if (result.startsWith("tvnet://voucher/")) {
                    submitCode(result.substring("tvnet://voucher/".length()));
                } else {
                    Toast.makeText(RedeemVoucherActivity.this, getStyledText(getString(R.string.invalid_voucher_format_error),R.dimen.general_text_size_normal), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
