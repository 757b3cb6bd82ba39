/*
 * Base for activities that sell credit through an in-app billing helper and then confirm each
 * purchase with the server. onCreate builds the helper only when the store package is installed,
 * so a null billingHelper means billing is unavailable, and launchPurchaseFlow shows an error
 * instead. A purchase runs from onAmountSelected to launchPurchaseFlow with request code 125.
 * onActivityResult hands that result back to the helper, and onPurchaseFinished sends the purchase
 * token through ChargeBalanceTask. Only after the server succeeds is the purchase consumed and
 * onPaymentComplete called. onDestroy disposes of the helper and clears the field.
 */
package com.minedor.tvnet.activity.master;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.payment.credit.AmountSelectDialog;
import com.minedor.tvnet.activity.payment.credit.ChargeBalanceFetcher;
import com.minedor.tvnet.activity.payment.credit.ChargeBalanceTask;
import com.minedor.tvnet.util.cafe.BillingHelper;
import com.minedor.tvnet.util.cafe.BillingResult;
import com.minedor.tvnet.util.cafe.IabPurchase;
import com.dalvenor.framework.components.data.async.ResultListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BasePaymentActivity extends BaseActivity implements AmountSelectDialog.AmountSelectListener, BillingHelper.IabListener {
    private final static String LOG_TAG = BasePaymentActivity.class.getName();
    /**
     * Null when the store package is missing or after onDestroy; each use in this class checks for
     * null first.
     */
    private BillingHelper billingHelper;
    /**
     * Assigned each time a successful purchase starts server confirmation; both listener branches
     * dismiss it.
     */
    private ProgressDialog progressDialog;
    private AlertDialog info;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpBilling();

    }

    private void setUpBilling() {

        // Without the store package no helper is created, leaving billingHelper null for the
        // activity's lifetime.
        if (!isPackageInstalled("com.farsitel.bazaar")) {
            return;
        }


        String base64EncodedPublicKey = "YOUR_BAZAAR_PUBLIC_KEY";
        // compute your public key and store it in base64EncodedPublicKey
        billingHelper = new BillingHelper(BasePaymentActivity.this, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(false, LOG_TAG);

        billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                // A failed setup is only logged; the helper stays assigned, so later calls still
                // reach it.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(LOG_TAG, "Problem setting up In-app Billing: " + result);
                }
            }
        });

    }


    @Override
    protected void onStop() {
        super.onStop();

        if (info != null && info.isShowing()) {
            info.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 125 must match the request code passed in launchPurchaseFlow; once the helper is gone,
        // the result falls through to the superclass.
        if (requestCode == 125 && billingHelper != null) {
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Subclasses decide what follows a confirmed charge; it runs last on the success path, after
     * the toast and the dialog dismissal.
     */
    @Override
    public abstract void onPaymentComplete();

    @Override
    public void onPurchaseFinished(BillingResult result, final IabPurchase purchase) {
        if (result.isFailure()) {
            // Handle error
            trackEvent("Error", "Payment", result.getMessage());
            // A response code of 1 shows the cancellation toast; any other failure code shows the
            // generic purchase error.
            if (result.getResponse() == 1) {
                Toast.makeText(this, R.string.payment_canceled, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.purchase_error_message, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The dialog is cancelable, and either listener branch dismisses it.
            progressDialog = ProgressDialog.show(this, getString(R.string.wait_dialog_title), getString(R.string.getting_information), true, true);
            ChargeBalanceTask chargeBalanceTask = ChargeBalanceTask.getInstance();
            chargeBalanceTask.setLoader(ChargeBalanceFetcher.getInstance());
            chargeBalanceTask.setResultListener(new ResultListener<Boolean>() {
                @Override
                public void onError(Exception e) {
                    dismissProgressDialog();
                    trackEvent("Error", "Payment", e.getMessage());
                    handleError(LOG_TAG, e);
                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    trackEvent("Payment", "Bazaar", "success ");
                    // The purchase is consumed only after the server confirms the charge; on error,
                    // or once onDestroy has disposed of the helper, it stays unconsumed.
                    if (billingHelper != null) {
                        billingHelper.consumeAsync(purchase, null);
                    }
                    Toast.makeText(BasePaymentActivity.this, R.string.payment_successful, Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                    onPaymentComplete();
                }
            });
            // The server call carries one parameter, the purchase token of this purchase.
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("purchaseToken", purchase.getToken()));
            chargeBalanceTask.execute(params);
        }
    }

    @Override
    public void onAmountSelected(String sku) {
        trackEvent("Payment", "Bazaar", sku);
        // Any exception from launching, including a missing digest algorithm, is caught here and
        // shown as a purchase_error toast instead of propagating.
        try {
            launchPurchaseFlow(sku);
        } catch (Exception e) {
            trackEvent("Error", "Payment", e.getMessage());
            Toast.makeText(this, R.string.purchase_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Dismisses the progress dialog if one was shown.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void launchPurchaseFlow(String sku) throws NoSuchAlgorithmException {
        if (billingHelper != null) {
            billingHelper.flagEndAsync();
            MessageDigest md = MessageDigest.getInstance("MD5");

            // developer payload: MD5 of the user's phone number
            String payload;
            // The phone number is hashed with MD5 using the platform default charset. The 16-byte
            // digest is Base64-encoded without line breaks, which gives a 24-character string
            // handed to the helper as the developer payload.
            byte[] digest = md.digest(UserSession.getInstance().getPhoneNumber().getBytes());
            payload = Base64.encodeToString(digest, android.util.Base64.NO_WRAP);
            billingHelper.launchPurchaseFlow(this, sku, 125, this, payload);
        } else {
            Toast.makeText(this, R.string.bazaar_not_installed_error, Toast.LENGTH_LONG).show();
        }
    }
}
