package com.minedor.tvnet.util.cafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * In-app billing through the store app's billing service. The store's billing service is not
 * available in this build, so setup, purchases and consumption all answer "billing unavailable"
 * and nothing is paid. Only a test may set a paid answer, through setTestPurchaseToken.
 */
public class BillingHelper {

    /**
     * Only OK counts as success in BillingResult.isSuccess; every other code is a failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String UNAVAILABLE_MESSAGE = "Billing service unavailable on device.";

    /**
     * Purchase token a test sets to have purchases answer as paid; null answers unpaid.
     */
    private static String testPurchaseToken;

    private boolean debugLog;
    private String debugTag = "BillingHelper";
    private boolean setupDone;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface IabListener {
        void onPurchaseFinished(BillingResult result, IabPurchase purchase);

        /**
         * Called by the purchasing screen once a purchase has been credited on the server.
         */
        void onPaymentComplete();
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabPurchase purchase, BillingResult result);
    }

    /**
     * The key would verify the store's purchase signatures; with no store there is nothing to
     * verify.
     */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    /**
     * Test-only: a non-null token makes purchases succeed with that token; null restores the
     * unpaid answer.
     */
    public static void setTestPurchaseToken(String token) {
        testPurchaseToken = token;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Setup succeeds only when a test token is already set. A token set later is not seen
        // until startSetup runs again.
        setupDone = testPurchaseToken != null;
        // The listener is optional and is answered on the caller's thread before startSetup
        // returns.
        if (listener != null) {
            listener.onIabSetupFinished(setupDone
                    ? new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                    : new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, IabListener listener, String payload) {
        logDebug("Launching purchase flow for " + sku);
        // Both checks are needed: after setup, clearing the token makes purchases answer
        // unavailable again. The listener is required here and is called before this method
        // returns.
        if (!setupDone || testPurchaseToken == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE), null);
            return;
        }
        listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                new IabPurchase(sku, testPurchaseToken));
    }

    /**
     * No store screen is ever started, so there is no result of ours to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(IabPurchase purchase, OnConsumeFinishedListener listener) {
        logDebug("Consuming " + purchase.getSku());
        // Depends only on setupDone, so after dispose consumption answers unavailable even with a
        // token set.
        if (listener != null) {
            listener.onConsumeFinished(purchase, setupDone
                    ? new BillingResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE));
        }
    }

    /**
     * No store operation runs in the background here, so there is nothing to end.
     */
    public void flagEndAsync() {
    }

    public void dispose() {
        logDebug("Disposing.");
        // After dispose, startSetup must run again before purchases or consumption succeed.
        setupDone = false;
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(debugTag, message);
        }
    }
}
