/*
 * Routes one movie purchase into one of several flows based on the movie's payment flags. For the
 * in-app flow, it checks the user's balance before confirming. startPurchase stores the activity
 * and movie in fields that the balance and purchase callbacks read later, so it must run before
 * any callback fires. It logs an add-to-cart event, then opens the voucher screen, the payment
 * method screen or a single-or-subscription dialog, or goes straight to requestPayment.
 * requestPayment makes this object the listener of the shared BalanceLoader, and onSuccess then
 * opens either a purchase confirmation or an amount selection dialog.
 */
package com.minedor.tvnet.activity.payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.activity.master.BasePaymentActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.payment.balance.BalanceFetcher;
import com.minedor.tvnet.activity.payment.balance.BalanceInfo;
import com.minedor.tvnet.activity.payment.balance.BalanceLoader;
import com.minedor.tvnet.activity.payment.credit.AmountSelectDialog;
import com.minedor.tvnet.activity.payment.purchase.PurchaseConfirmDialog;
import com.minedor.tvnet.activity.voucher.available.AvailableVoucherActivity;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Helps to purchase a movie using payment methods chosen by user himself.
 */
public class MoviePurchaseHelper implements ResultListener<BalanceInfo> {

    private MovieInfo movie;
    private static final String TAG = MoviePurchaseHelper.class.getName();
    private BasePaymentActivity activity;
    private BalanceLoader balanceLoader;
    private ProgressDialog progressDialog;

    private ResultListener<Boolean> purchaseCallback = new ResultListener<Boolean>() {
        @Override
        public void onError(Exception exp) {
            if (activity != null) {
                activity.handleError(TAG, exp);
            }
        }

        @Override
        public void onSuccess(Boolean response) {
            // Logged before the null check, so the purchase event is recorded even when no
            // activity is held.
            Answers.getInstance().logPurchase(new PurchaseEvent());
            if (activity != null) {
                Toast.makeText(activity, "خرید با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                activity.onPaymentComplete();
            }
        }
    };


    /**
     * activity and movie overwrite any earlier values, so one helper instance serves one purchase
     * at a time.
     */
    public void startPurchase(@NonNull BasePaymentActivity activity, MovieInfo movie) {
        this.activity = activity;
        this.movie = movie;
        // The id is converted to a string and the price is wrapped in a BigDecimal because the
        // event takes those types; the currency is fixed to IRR.
        Answers.getInstance().logAddToCart(new AddToCartEvent()
                .putCurrency(Currency.getInstance("IRR"))
                .putItemName(movie.getTitle())
                .putItemType(movie.getType())
                .putItemId(String.valueOf(movie.getId()))
                .putItemPrice(BigDecimal.valueOf(movie.getPrice()))
        );
        // Branch order sets priority: special payment wins over the bank and carrier flags, which
        // win over voucher; requestPayment is the fallback when no flag is set.
        if (movie.isSpecialPayment()) {
            this.activity.startActivity(AvailableVoucherActivity.newIntent(this.activity, movie));
        } else if (movie.isBankPaymentEnabled() || movie.isMciPaymentEnabled() || movie.isMtnPaymentEnabled()) {
            // Bank and carrier payments are offered on the payment method screen.
            this.activity.startActivity(new Intent(this.activity, PaymentSelectActivity.class).putExtra(PaymentSelectActivity.MOVIE_TAG_KEY, movie));
        } else if (movie.isVoucherPaymentEnabled()) {
            // Voucher-enabled movies let the user pick a subscription, which goes to the voucher
            // screen, or a single purchase, which goes to the balance check; both read the stored
            // fields.
            new PaymentTypeDialog(activity, new PaymentTypeDialog.PaymentTypeListener() {
                @Override
                public void onSubscriptionSelected() {
                    MoviePurchaseHelper.this.activity.startActivity(AvailableVoucherActivity.newIntent(MoviePurchaseHelper.this.activity, MoviePurchaseHelper.this.movie));
                }

                @Override
                public void onSingleSelected() {
                    requestPayment();
                }
            }).show();
        } else {
            requestPayment();
        }
    }

    private void requestPayment() {
        // BalanceLoader is a shared singleton, so the loader and listener are set again on every
        // call; whichever caller set the listener last receives the result.
        balanceLoader = BalanceLoader.getInstance();
        balanceLoader.setLoader(BalanceFetcher.getInstance());
        balanceLoader.setResultListener(MoviePurchaseHelper.this);
        progressDialog = ProgressDialog.show(
                activity,
                "لطفا منتظر بمانید",
                "در حال دریافت اطلاعات",
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(
                            DialogInterface dialog) {
                        // Cancelling the dialog only clears the listener; nothing here stops the
                        // load itself.
                        balanceLoader.setResultListener(null);
                    }
                });
        balanceLoader.execute(null);
    }

    /**
     * Opens the default amount dialog without a balance lookup, and also replaces the stored
     * activity that later callbacks use.
     */
    public void showChargeDialog(@NonNull BasePaymentActivity activity) {
        this.activity = activity;
        AmountSelectDialog.newDefaultInstance().show(this.activity.getSupportFragmentManager(), "tag");
    }

    @Override
    public void onError(Exception exp) {
        if (activity != null) {
            activity.handleError(TAG, exp);
        }
        if (balanceLoader != null) {
            // Clears the loader after a failure; requestPayment sets it again before the next
            // execute.
            balanceLoader.setLoader(null);
        }
        progressDialog.dismiss();
    }

    @Override
    public void onSuccess(BalanceInfo response) {
        progressDialog.dismiss();
        // Compares the price with the total balance: a price of 20000 against a balance of 25000
        // opens the confirm dialog, while a balance of 15000 opens the amount dialog with both
        // numbers passed in.
        if (movie.getPrice() <= response.getTotalBalance()) {
            new PurchaseConfirmDialog(activity, movie, purchaseCallback, response.getTotalBalance()).show();
        } else {
            AmountSelectDialog.newInstance(response.getTotalBalance(), movie.getPrice()).show(activity.getSupportFragmentManager(), "tag");
        }
    }
}
