/*
 * Payment method screen for one movie. It shows the movie, the user's balance and only the payment
 * options enabled for that movie and user. Each button leads to a web bank payment, a captcha
 * dialog, a carrier fragment, the credit top-up dialog or the voucher screen. The balance comes
 * from the shared BalanceLoader: refresh reattaches creditCallback and runs it, and onStop
 * detaches it. A web bank payment leaves the app and returns through onNewIntent, which reads
 * status and movieId from the returned URI to tell a cancellation, a balance top-up and a
 * completed purchase apart.
 */
package com.minedor.tvnet.activity.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.dalvenor.framework.components.ui.textview.RTextView;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BasePaymentActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.payment.balance.BalanceFetcher;
import com.minedor.tvnet.activity.payment.balance.BalanceInfo;
import com.minedor.tvnet.activity.payment.balance.BalanceLoader;
import com.minedor.tvnet.activity.payment.credit.AmountSelectDialog;
import com.minedor.tvnet.activity.payment.gateway.CaptchaPaymentDialog;
import com.minedor.tvnet.activity.payment.mci.PaymentFragment;
import com.minedor.tvnet.activity.payment.purchase.PurchaseFetcher;
import com.minedor.tvnet.activity.payment.purchase.PurchaseTask;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.splash.SplashActivityNew;
import com.minedor.tvnet.activity.voucher.available.AvailableVoucherActivity;
import com.minedor.tvnet.components.ScreenUtils;
import com.minedor.tvnet.network.UrlBuilder;

import java.math.BigDecimal;
import java.util.Currency;

public class PaymentSelectActivity extends BasePaymentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = PaymentSelectActivity.class.getName();
    /**
     * Key for the MovieInfo in both the intent extras and the saved state; it is prefixed with the
     * full class name so it cannot clash with other extras.
     */
    public static final String MOVIE_TAG_KEY = TAG + "_MOVIE_TAG";

    private MovieInfo movie;
    private ImageView movieImageView;
    private RTextView infoTextView;
    private RTextView creditTextView;
    private CheckBox useBalanceCheckBox;
    private RTextView useBalanceDescTextView;

    private ResultListener<BalanceInfo> creditCallback;
    /**
     * Used by the captcha dialogs; on success the screen finishes with RESULT_OK so the caller can
     * tell the movie was bought.
     */
    private ResultListener<Boolean> paymentCallback = new ResultListener<Boolean>() {
        @Override
        public void onError(Exception exp) {
            handleError(TAG, exp);
        }

        @Override
        public void onSuccess(Boolean result) {
            Toast.makeText(PaymentSelectActivity.this, R.string.payment_successful, Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            PaymentSelectActivity.this.finish();
        }
    };

    private BalanceLoader balanceLoader = BalanceLoader.getInstance();

    private PurchaseTask purchaseTask = PurchaseTask.getInstance();
    /**
     * -1 means the balance has not loaded yet; onClick checks it to choose which amount dialog to
     * open.
     */
    private int credit = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_select_activiy);
        // Logged-out users are sent to the splash screen, and this screen closes before any views
        // or movie data are touched.
        if (!UserSession.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, SplashActivityNew.class));
            finish();
        } else {
            readMovieArgument(savedInstanceState);
            bindViews();
            // readMovieArgument calls finish when no movie is found but still returns, so this
            // check keeps binding and loading from running on a screen that is finishing.
            if (movie != null) {
                bindMovieDetails();
                loadPaymentData();
            }
        }
    }

    /**
     * creditCallback must exist before refresh runs, because refresh attaches it to the loader.
     */
    private void loadPaymentData() {
        creditCallback = new ResultListener<BalanceInfo>() {
            @Override
            public void onError(Exception exp) {
                creditTextView.setText(R.string.error_in_refresh);
                handleError(TAG, exp);
                hideLoading();
            }

            @Override
            public void onSuccess(BalanceInfo response) {
                // Keeps the raw total for the increase-credit button and the checkbox description;
                // the text shows it divided by 10, so 50000 is shown as 5000.
                credit = response.getTotalBalance();
                creditTextView.setText(getString(R.string.payment_credit_tv_holder, (response.getTotalBalance() / 10)));

                // مجموع اعتبار فعلی و اعتبار رایگان کمتر از قیمت فیلم باشد
                if (response.getTotalBalance() < movie.getPrice() && movie.getPrice() - response.getTotalBalance() >= 1000) {
                    // The checkbox appears only when the balance falls short by at least 1000: for
                    // a price of 30000, a balance of 29500 (short by 500) hides it, and a balance
                    // of 20000 (short by 10000) shows it.
                    useBalanceCheckBox.setVisibility(View.VISIBLE);
                } else {
                    useBalanceCheckBox.setVisibility(View.GONE);
                }
                hideLoading();
            }
        };

        balanceLoader.setLoader(BalanceFetcher.getInstance());
        refresh();

        // Both outcomes refresh the balance because a purchase attempt may have changed it; only a
        // true result closes the screen as paid.
        ResultListener<Boolean> purchaseCallback = new ResultListener<Boolean>() {
            @Override
            public void onError(Exception e) {
                handleError(TAG, e);
                refresh();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                refresh();
                if (aBoolean) {
                    onPaymentSucceeded();
                }
            }
        };
        // PurchaseTask is a shared singleton, so this screen's listener replaces any earlier one.
        purchaseTask.setResultListener(purchaseCallback);
        purchaseTask.setLoader(PurchaseFetcher.getInstance());
    }

    private void onPaymentSucceeded() {
        Toast.makeText(PaymentSelectActivity.this, R.string.payment_successful, Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        PaymentSelectActivity.this.finish();
    }

    private void readMovieArgument(Bundle bundle) {
        // The intent extra takes priority over saved state; when neither has a movie, the screen
        // finishes and movie stays null.
        if (getIntent().hasExtra(MOVIE_TAG_KEY)) {
            movie = (MovieInfo) getIntent().getSerializableExtra(MOVIE_TAG_KEY);
        } else if (bundle != null && bundle.getSerializable(MOVIE_TAG_KEY) != null) {
            movie = (MovieInfo) bundle.getSerializable(MOVIE_TAG_KEY);
        } else {
            this.finish();
        }
    }

    private void bindMovieDetails() {
        // The image is requested at the screen width, and the price in the info text is divided by
        // 10, like the balance.
        PausableImageLoader.getInstance().displayImage(movie.getImage().getUrlWithWidth(ScreenUtils.getScreenWidth()), movieImageView);
        infoTextView.setText(getString(R.string.payment_info_place_holder, UserSession.getInstance().getPhoneNumber(), movie.getTitle(), movie.getPrice() / 10));
        // Bind Payment's Data
        // پرداخت مستقیم از کارت بانکی
        if (movie.isBankPaymentEnabled()) {
            findViewById(R.id.payment_shetab_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_shetab_layout).setVisibility(View.GONE);
        }
        // پرداخت از طریق حساب همراه اول
        if (movie.isMciPaymentEnabled() && UserSession.getInstance().isMciUser()) {
            // Carrier options also require the session user to belong to that carrier, not only
            // the movie flag.
            findViewById(R.id.payment_mci_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_mci_layout).setVisibility(View.GONE);
        }
        // پرداخت از طریق حساب ایرانسل
        if (movie.isMtnPaymentEnabled() && UserSession.getInstance().isMtnUser()) {
            findViewById(R.id.payment_mtn_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_mtn_layout).setVisibility(View.GONE);
        }
        // پرداخت از طریق اعتبار حساب
        if (movie.isCreditPaymentEnabled()) {
            findViewById(R.id.payment_credit_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_credit_layout).setVisibility(View.GONE);
        }

        if (movie.isVoucherPaymentEnabled()) {
            findViewById(R.id.payment_voucher_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.payment_voucher_layout).setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        // Must run before bindMovieDetails and refresh, which write into these views; every
        // payment button shares this activity as its click listener.
        infoTextView = (RTextView) findViewById(R.id.payment_info_tv);
        movieImageView = (ImageView) findViewById(R.id.payment_movie_iv);
        creditTextView = (RTextView) findViewById(R.id.payment_credit_tv);
        useBalanceCheckBox = (CheckBox) findViewById(R.id.payment_use_balance_chb);
        useBalanceDescTextView = (RTextView) findViewById(R.id.payment_use_balance_tv_desc);
        findViewById(R.id.payment_pay_bt).setOnClickListener(this);
        findViewById(R.id.payment_increase_credit_bt).setOnClickListener(this);
        findViewById(R.id.payment_mci_bt).setOnClickListener(this);
        findViewById(R.id.payment_mtn_bt).setOnClickListener(this);
        findViewById(R.id.payment_shetab_bt).setOnClickListener(this);
        findViewById(R.id.payment_voucher_bt).setOnClickListener(this);
        useBalanceCheckBox.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.payment_pay_bt:
                // When checked, the shortfall is paid on the web bank page with useBalance=true;
                // otherwise the whole price is paid in-app through a captcha dialog with type 1.
                if (useBalanceCheckBox.isChecked()) { // Credit and free
                    trackEvent("Purchase", "Web", String.valueOf(movie.getId()));
                    // The session token is URI-encoded so characters such as & or = cannot break
                    // the query string.
                    String payUrl = UrlBuilder.getBankPaymentUrl()
                            + "?MovieId=" + movie.getId()
                            + "&useBalance=true"
                            + "&key=" + Uri.encode(UserSession.getInstance().getToken());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                } else { // Just credit
                    new CaptchaPaymentDialog(this, movie.getId(), paymentCallback, 1).show();
                }
                break;
            case R.id.payment_shetab_bt:
                trackEvent("Purchase", "Web", String.valueOf(movie.getId()));
                // Here useBalance follows the checkbox state, so the same bank page serves both
                // full and partial payment.
                String payUrl = UrlBuilder.getBankPaymentUrl()
                        + "?MovieId=" + movie.getId()
                        + "&useBalance=" + String.valueOf(useBalanceCheckBox.isChecked())
                        + "&key=" + Uri.encode(UserSession.getInstance().getToken());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                break;
            case R.id.payment_increase_credit_bt:
                trackEvent("Purchase", "Charge", String.valueOf(movie.getId()));
                // Once the balance is known, it is passed with -1 in the second slot where a price
                // would go; before the first load, the default dialog is used.
                if (credit != -1) {
                    AmountSelectDialog.newInstance(credit, -1).show(getSupportFragmentManager(), "TAG");
                } else {
                    AmountSelectDialog.newDefaultInstance().show(getSupportFragmentManager(), "TAG");
                }
                break;
            case R.id.payment_mci_bt:
                trackEvent("Purchase", "mci", String.valueOf(movie.getId()));
                // Added to the back stack so Back returns to the method list instead of leaving
                // the screen.
                getSupportFragmentManager().beginTransaction().replace(R.id.mt_container, PaymentFragment.newInstance(movie.getId())).addToBackStack("t").commit();
                break;
            case R.id.payment_mtn_bt:
                trackEvent("Purchase", "mtn", String.valueOf(movie.getId()));
                new CaptchaPaymentDialog(this, movie.getId(), paymentCallback, 8).show();
                break;
            case R.id.payment_voucher_bt:
                startActivity(AvailableVoucherActivity.newIntent(this, movie));
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return "Payment Method Selection";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the balance each time the screen becomes visible, for example after coming back
        // from the browser or the voucher screen.
        if (balanceLoader != null) {
            refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void refresh() {
        balanceLoader.setResultListener(creditCallback);
        // Shows a placeholder until creditCallback replaces it with the balance or an error text.
        creditTextView.setText(getString(R.string.refreshing));
        if (balanceLoader != null) {
            balanceLoader.setResultListener(creditCallback);
            balanceLoader.execute(null);
        }
    }

    @Override
    public void onPaymentComplete() {
        refresh();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Shows the amount still to pay: a price of 30000 with a credit of 20000 gives (30000 -
        // 20000) / 10 = 1000. The checkbox is shown only after a balance load, so credit is set by
        // then.
        if (isChecked) {
            // Toman
            useBalanceDescTextView.setText(getString(R.string.payment_use_balance_description_holder, (movie.getPrice() - credit) / 10));
            useBalanceDescTextView.setVisibility(View.VISIBLE);
        } else {
            useBalanceDescTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (balanceLoader != null) {
            // Detaching on stop keeps a late balance result from updating a hidden screen; onStart
            // reattaches it through refresh.
            balanceLoader.setResultListener(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!UserSession.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, SplashActivityNew.class));
            finish();
        } else {


            // Reads the redirect URI delivered when the bank page returns to the app; with no
            // status, only the balance refresh below runs.
            String status = intent.getData().getQueryParameter("status");
            // Bank Payment Handling
            if (!TextUtils.isEmpty(status)) {
                // Boolean.parseBoolean accepts only "true", ignoring case, so any other status
                // counts as cancelled.
                if (!Boolean.parseBoolean(status)) {
                    Toast.makeText(PaymentSelectActivity.this, R.string.payment_canceled, Toast.LENGTH_SHORT).show();
                } else {
                    String movieIdString = intent.getData().getQueryParameter("movieId");
                    // 0 marks a missing or unparsable id; the exception is swallowed so the id
                    // stays 0.
                    int movieId = 0;
                    try {
                        movieId = Integer.parseInt(movieIdString);
                    } catch (NumberFormatException ignore) {
                    }
                    // No movie id means the bank trip was a balance top-up rather than a purchase,
                    // so only a toast is shown and the screen stays open.
                    if (TextUtils.isEmpty(movieIdString) || movieId == 0) {
                        Toast.makeText(PaymentSelectActivity.this, R.string.balance_increase_successfull, Toast.LENGTH_SHORT).show();
                    } else {
                        // The purchase event is logged only when this screen still holds its
                        // movie.
                        if (movie != null) {
                            Answers.getInstance().logPurchase(new PurchaseEvent()
                                    .putSuccess(true)
                                    .putItemPrice(BigDecimal.valueOf(movie.getPrice()))
                                    .putCurrency(Currency.getInstance("IRR"))
                                    .putItemId(String.valueOf(movie.getId()))
                                    .putItemName(movie.getTitle())
                            );
                        }
                        Toast.makeText(PaymentSelectActivity.this, R.string.payment_successful, Toast.LENGTH_SHORT).show();
                        PaymentSelectActivity.this.setResult(RESULT_OK);
                        PaymentSelectActivity.this.finish();
                    }
                }
            }
            // Runs for every logged-in intent, including cancel and top-up, so the shown balance
            // reflects the bank trip.
            if (balanceLoader != null) {
                refresh();
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the movie so readMovieArgument can restore it when the activity is recreated
        // without the extra.
        outState.putSerializable(MOVIE_TAG_KEY, movie);
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set before the default back handling; if a carrier fragment is on the
        // back stack, Back pops it and the screen stays open.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }
}
