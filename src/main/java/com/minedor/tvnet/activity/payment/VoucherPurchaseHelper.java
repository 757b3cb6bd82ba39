/*
 * Buys a voucher from the user's real balance. startVoucherPurchase stores the activity and
 * voucher that every callback later reads. It then either asks for login when the session is not
 * verified, or logs an add-to-cart event and loads the balance through the shared BalanceLoader.
 * balanceCallback dismisses the progress dialog and opens the voucher payment dialog when the real
 * balance covers the price, otherwise the amount dialog. Payment results are logged as purchase
 * events marked successful or not.
 */
package com.minedor.tvnet.activity.payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BasePaymentActivity;
import com.minedor.tvnet.activity.payment.balance.BalanceFetcher;
import com.minedor.tvnet.activity.payment.balance.BalanceInfo;
import com.minedor.tvnet.activity.payment.balance.BalanceLoader;
import com.minedor.tvnet.activity.payment.credit.AmountSelectDialog;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.voucher.Voucher;
import com.minedor.tvnet.activity.voucher.payment.VoucherPaymentDialog;

import java.math.BigDecimal;
import java.util.Currency;

public class VoucherPurchaseHelper {

    private static final String TAG = VoucherPurchaseHelper.class.getName();
    private BasePaymentActivity activity;
    private Voucher voucher;
    private BalanceLoader balanceLoader;
    private ProgressDialog progressDialog;

    /**
     * Result of the voucher payment dialog; on success the activity is told so it can refresh, and
     * both outcomes are logged.
     */
    private ResultListener<Boolean> voucherPaymentCallback = new ResultListener<Boolean>() {
        @Override
        public void onError(Exception exp) {
            if (activity != null) {
                activity.handleError(TAG, exp);
            }
            logVoucherPurchase(false);
        }

        @Override
        public void onSuccess(Boolean aBoolean) {
            if (activity != null) {
                Toast.makeText(activity, R.string.payment_successful, Toast.LENGTH_SHORT).show();
                activity.onPaymentComplete();
            }
            logVoucherPurchase(true);
        }
    };

    private ResultListener<BalanceInfo> balanceCallback = new ResultListener<BalanceInfo>() {
        @Override
        public void onError(Exception exp) {
            if (activity != null) {
                activity.handleError(TAG, exp);
            }
            if (balanceLoader != null) {
                balanceLoader.setLoader(null);
            }
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(BalanceInfo response) {
            progressDialog.dismiss();
            // Uses the real balance, unlike movie purchases, which use the total: a price of 10000
            // with a real balance of 12000 opens the payment dialog with type 1, while a real
            // balance of 8000 opens the amount dialog with both numbers.
            if (voucher.getPrice() <= response.getRealBalance()) {
                new VoucherPaymentDialog(activity, voucher, voucherPaymentCallback, 1).show();
            } else {
                AmountSelectDialog.newInstance(response.getRealBalance(), voucher.getPrice()).show(activity.getSupportFragmentManager(), "tag");
            }
        }
    };

    private void logVoucherPurchase(boolean successful) {
        // Reads the stored voucher, so it must only run after startVoucherPurchase has set it.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putSuccess(successful)
                .putCurrency(Currency.getInstance("IRR"))
                .putItemPrice(BigDecimal.valueOf(voucher.getPrice()))
                .putItemName(voucher.getName())
                .putItemType("Voucher")
        );
    }

    /**
     * Differs from voucherPaymentCallback only in not calling onPaymentComplete on success.
     */
    private ResultListener<Boolean> walletPaymentCallback = new ResultListener<Boolean>() {
        @Override
        public void onError(Exception exp) {
            if (activity != null) {
                activity.handleError(TAG, exp);
            }
            logVoucherPurchase(false);
        }

        @Override
        public void onSuccess(Boolean aBoolean) {
            if (activity != null) {
                Toast.makeText(activity, R.string.payment_successful, Toast.LENGTH_SHORT).show();
            }
            logVoucherPurchase(true);
        }
    };


    public void startVoucherPurchase(@NonNull BasePaymentActivity activity, @NonNull Voucher voucher, int paymentType) {
        this.activity = activity;
        this.voucher = voucher;
        // Unverified users are sent to login, and nothing is logged or loaded.
        if (!UserSession.getInstance().isVerified()) {
            activity.requestLogin();
        } else {
            Answers.getInstance().logAddToCart(new AddToCartEvent()
                    .putItemId(String.valueOf(voucher.getId()))
                    .putCurrency(Currency.getInstance("IRR"))
                    .putItemPrice(BigDecimal.valueOf(voucher.getPrice()))
                    .putItemType("Voucher")
                    .putItemName(voucher.getName())
                    .putCustomAttribute("paymentType", String.valueOf(paymentType))
            );
            requestBalance();
        }
    }

    private void requestBalance() {
        // The loader and listener are set on every call because BalanceLoader is shared and the
        // error path clears the loader.
        balanceLoader = BalanceLoader.getInstance();
        balanceLoader.setLoader(BalanceFetcher.getInstance());
        balanceLoader.setResultListener(balanceCallback);
        progressDialog = ProgressDialog.show(
                activity,
                activity.getString(R.string.wait_dialog_title),
                activity.getString(R.string.getting_information),
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling only detaches balanceCallback; nothing here stops the load
                        // itself.
                        balanceLoader.setResultListener(null);
                    }
                }
        );
        balanceLoader.execute(null);
    }
}
