/*
 * Robolectric tests of paying: buying a movie from the balance, a package dearer than the balance,
 * charging the balance through the store app, and the payment method screen with carrier, captcha
 * and bank gateway routes. Each test builds its own BackendServer with TestSupport.setUp, signs a
 * user in, seeds a balance, then drives views and waits until server balances and UI text agree.
 * Helpers open the movie page, open the payment method screen for movie 4, and find dialogs and
 * the amount dialog fragment, waiting for them because they appear after server answers. The
 * server keeps ten times the Tomans figure the screens show, e.g. a balance of 100000 shows as
 * "Credit: 10000 Tomans".
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.payment.PaymentSelectActivity;
import com.minedor.tvnet.activity.payment.credit.AmountSelectDialog;
import com.minedor.tvnet.activity.payment.gateway.CaptchaPaymentDialog;
import com.minedor.tvnet.activity.payment.purchase.PurchaseConfirmDialog;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.activity.verification.VerifyResult;
import com.minedor.tvnet.backend.BackendServer;
import com.minedor.tvnet.network.UrlBuilder;
import com.minedor.tvnet.util.cafe.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void tearDown() {
        // The purchase token is set through a static method, so it is cleared after every test to
        // keep a token set by one test from answering purchases in the next.
        BillingHelper.setTestPurchaseToken(null);
    }

    /**
     * Builds the movie page through its whole lifecycle and returns only once the purchase button
     * is visible, which the tests take as the movie data having loaded.
     */
    private static MovieInfoActivity openMovie(int id) {
        MovieInfoActivity page = Robolectric.buildActivity(MovieInfoActivity.class,
                MovieInfoActivity.createIntent(RuntimeEnvironment.getApplication(), new MovieInfo(id))).setup().get();
        View buy = page.findViewById(R.id.movie_info_purchase_bt);
        TestSupport.waitUntil("the purchase button", () -> buy.getVisibility() == View.VISIBLE);
        return page;
    }

    private static Dialog latestDialog(Class<?> type) {
        // A one-element array lets the lambda keep the dialog it found, since captured locals must
        // be effectively final; the wait needs the dialog both of the asked type and showing.
        Dialog[] dialog = new Dialog[1];
        TestSupport.waitUntil(type.getSimpleName(), () -> type.isInstance(dialog[0] = ShadowDialog.getLatestDialog()) && dialog[0].isShowing());
        return dialog[0];
    }

    /**
     * The amount dialog is a fragment, so pending transactions are run on each poll to find one
     * just committed; it is looked up under both "tag" and "TAG", the two tags the callers may
     * show it under.
     */
    private static AmountSelectDialog amountDialog(android.support.v4.app.FragmentManager fragments) {
        Fragment[] found = new Fragment[1];
        TestSupport.waitUntil("the amount dialog", () -> {
            fragments.executePendingTransactions();
            return (found[0] = fragments.findFragmentByTag("tag")) != null || (found[0] = fragments.findFragmentByTag("TAG")) != null;
        });
        return (AmountSelectDialog) found[0];
    }

    /**
     * String.valueOf turns a missing toast into "null", so the comparison never throws and simply
     * keeps waiting.
     */
    private static void waitForToast(String text) {
        TestSupport.waitUntil("the toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The payment method screen as the movie page opens it for a movie with carrier payments. */
    private static ActivityController<PaymentSelectActivity> openPaymentMethods() {
        // Movie 4 offers carrier payments; its purchase tap must start PaymentSelectActivity
        // carrying the movie, and that intent is then used to build the screen.
        MovieInfoActivity page = openMovie(4);
        page.findViewById(R.id.movie_info_purchase_bt).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PaymentSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, ((MovieInfo) next.getSerializableExtra(PaymentSelectActivity.MOVIE_TAG_KEY)).getId());
        ActivityController<PaymentSelectActivity> controller = Robolectric.buildActivity(PaymentSelectActivity.class, next).setup();
        TextView credit = (TextView) controller.get().findViewById(R.id.payment_credit_tv);
        // The screen is returned only after the credit line loads, so the payment buttons work
        // with the user's balance known.
        TestSupport.waitUntil("the credit", () -> credit.getText().toString().startsWith("Your credit"));
        return controller;
    }

    @Test
    public void balanceCoveringThePriceBuysTheMovieAndThePageReloads() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120001001");
        server.setBalance("09120001001", 30000);
        MovieInfoActivity page = openMovie(2);
        page.findViewById(R.id.movie_info_purchase_bt).performClick();
        Dialog confirm = latestDialog(PurchaseConfirmDialog.class);
        confirm.findViewById(R.id.credit_pay_confirm_bt).performClick();
        TestSupport.waitUntil("the play button of the bought movie",
                () -> page.findViewById(R.id.movie_info_play_bt).getVisibility() == View.VISIBLE);
        // Balance 30000 minus movie 2's price leaves 5000, so that movie costs 25000; the page
        // then shows play and hides purchase.
        assertEquals(5000, server.getBalance("09120001001"));
        assertTrue(page.findViewById(R.id.movie_info_purchase_bt).getVisibility() != View.VISIBLE);
    }

    @Test
    public void packageDearerThanTheBalanceOffersToCharge() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120001002");
        server.setBalance("09120001002", 10000);
        PackageActivity page = Robolectric.buildActivity(PackageActivity.class,
                PackageActivity.newIntent(RuntimeEnvironment.getApplication(), new MovieInfo(20))).setup().get();
        View buy = page.findViewById(R.id.package_purchase_bt);
        TestSupport.waitUntil("the package's purchase button", () -> buy.getVisibility() == View.VISIBLE && buy.isEnabled());
        buy.performClick();
        AmountSelectDialog dialog = amountDialog(page.getSupportFragmentManager());
        // A balance of 10000 shows as 1000 Tomans against a 5000 Tomans price, so the tap offers a
        // charge instead of buying and the balance stays 10000.
        assertEquals("Your credit: 1000 Tomans, price: 5000 Tomans",
                ((TextView) dialog.getView().findViewById(R.id.bazaar_payment_select_credit_tv)).getText().toString());
        assertEquals(10000, server.getBalance("09120001002"));
    }

    private static HomeActivity homeWithCreditTapped() {
        // Launches the app, follows to home and taps the footer credit once it loads, which opens
        // the amount dialog inside the footer fragment.
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        TextView credit = (TextView) home.findViewById(R.id.user_info_credit_tv);
        TestSupport.waitUntil("the footer's credit", () -> credit.getText().toString().startsWith("Credit"));
        credit.performClick();
        return home;
    }

    private static void pickFirstAmount(FragmentActivity home) {
        // The footer fragment owns the amount dialog, so it is found in that fragment's child
        // manager and not the activity's.
        Fragment footer = home.getSupportFragmentManager().findFragmentById(R.id.home_footer_fragment);
        AmountSelectDialog dialog = amountDialog(footer.getChildFragmentManager());
        GridView grid = (GridView) dialog.getView().findViewById(R.id.bazaar_payment_select_list_view);
        // The first of three charge amounts is labelled 1000 Tomans; clicking it starts the store
        // purchase.
        assertEquals("the initial data's charge amounts", 3, grid.getAdapter().getCount());
        assertEquals(home.getString(R.string.bazaar_sku_holder_tomans, 1000),
                ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.bazaar_row_name)).getText().toString());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    @Test
    public void chargingWithoutTheStoreEndsUnpaid() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120001003");
        pickFirstAmount(homeWithCreditTapped());
        // No store package is installed in this test, so the charge stops with a toast and the
        // balance stays 0.
        assertEquals("The store app is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getBalance("09120001003"));
    }

    @Test
    public void paidStoreAnswerChargesTheBalanceAndTheFooterShowsIt() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120001004");
        Application app = RuntimeEnvironment.getApplication();
        // Installing a package named com.farsitel.bazaar makes the store look present; the billing
        // helper is given a purchase token and the server is told to accept that token for 100000.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.farsitel.bazaar";
        shadowOf(app.getPackageManager()).installPackage(store);
        BillingHelper.setTestPurchaseToken("store-token-1");
        server.acceptStorePurchase("store-token-1", 100000);
        HomeActivity home = homeWithCreditTapped();
        pickFirstAmount(home);
        waitForToast("Payment done");
        TextView credit = (TextView) home.findViewById(R.id.user_info_credit_tv);
        // 100000 on the server shows in the footer as 10000 Tomans.
        TestSupport.waitUntil("the new credit", () -> credit.getText().toString().equals("Credit: 10000 Tomans"));
        assertEquals(100000, server.getBalance("09120001004"));

        // the screen is left while the charge is sent: the charge still lands, without a crash
        BillingHelper.setTestPurchaseToken("store-token-2");
        server.acceptStorePurchase("store-token-2", 100000);
        // A second home screen built from the same intent; after its amount is picked it is
        // paused, stopped and destroyed before the charge answer is awaited.
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
        TextView leftCredit = (TextView) left.get().findViewById(R.id.user_info_credit_tv);
        TestSupport.waitUntil("the footer's credit", () -> leftCredit.getText().toString().startsWith("Credit"));
        leftCredit.performClick();
        pickFirstAmount(left.get());
        left.pause().stop().destroy();
        // Toasts are reset so the wait sees the second charge's "Payment done" and not the first
        // one.
        ShadowToast.reset();
        waitForToast("Payment done");
        // Two accepted charges of 100000 each add up to 200000.
        assertEquals(200000, server.getBalance("09120001004"));
    }

    @Test
    public void paymentMethodsFollowTheMovieAndOperatorAndCarriersAnswerUnpaid() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120001005");
        PaymentSelectActivity screen = openPaymentMethods().get();
        // For this user and movie 4 only the MCI and credit sections show, while MTN and Shetab
        // stay hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_mci_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_mtn_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_shetab_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_credit_layout).getVisibility());
        screen.findViewById(R.id.payment_mci_bt).performClick();
        // Runs the transaction the MCI button commits so the code form's views exist before they
        // are looked up.
        screen.getSupportFragmentManager().executePendingTransactions();
        View confirm = screen.findViewById(R.id.mt_payment_confirm_bt);
        EditText code = (EditText) screen.findViewById(R.id.mt_payment_code_et);
        // The first confirm asks for a code; the field appears and the button is enabled again
        // once the server answers.
        confirm.performClick();
        TestSupport.waitUntil("the code field", () -> code.getVisibility() == View.VISIBLE && confirm.isEnabled());
        // send again asks for a new code
        screen.findViewById(R.id.mt_payment_resend_code_bt).performClick();
        // The hint switches to the waiting message at once, before the new code's answer arrives.
        assertEquals(screen.getString(R.string.mt_confirm_wait_message), ((TextView) screen.findViewById(R.id.mt_payment_hint_tv)).getText().toString());
        TestSupport.waitUntil("the new code asked", confirm::isEnabled);
        code.setText("12345");
        // The carrier rejects 12345, so the field shows an error, the screen stays open and the
        // balance stays 0.
        confirm.performClick();
        TestSupport.waitUntil("the wrong code error", () -> "The code is not valid".equals(String.valueOf(code.getError())));
        assertFalse(screen.isFinishing());
        assertEquals(0, server.getBalance("09120001005"));
    }

    @Test
    public void balancePaymentChecksTheCaptchaThenBuys() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120001006");
        server.setBalance("09120001006", 50000);
        PaymentSelectActivity screen = openPaymentMethods().get();
        screen.findViewById(R.id.payment_pay_bt).performClick();
        Dialog dialog = latestDialog(CaptchaPaymentDialog.class);
        EditText input = (EditText) dialog.findViewById(R.id.pay_et);
        input.setText("wrong");
        dialog.findViewById(R.id.pay_confirm).performClick();
        // A wrong captcha is rejected synchronously, since this assertion runs without waiting.
        assertEquals("The code is not correct", String.valueOf(input.getError()));
        answerCaptcha(dialog);
        TestSupport.waitUntil("the screen to finish", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Balance 50000 ends at 10000, so movie 4 costs 40000; the screen finishes with RESULT_OK
        // after the purchase.
        assertEquals(10000, server.getBalance("09120001006"));
    }

    /** Types the code the captcha picture shows and confirms. */
    private static void answerCaptcha(Dialog dialog) {
        // Reads the dialog's private captchaGenerator and its code through reflection, so the test
        // types the expected answer without reading the picture.
        Object generator = ReflectionHelpers.getField(dialog, "captchaGenerator");
        ((EditText) dialog.findViewById(R.id.pay_et)).setText((String) ReflectionHelpers.getField(generator, "code"));
        dialog.findViewById(R.id.pay_confirm).performClick();
    }

    @Test
    public void mtnUserPaysThroughTheCarrierWhichAnswersUnpaid() {
        BackendServer server = TestSupport.setUp();
        // Builds the session by hand from JSON with operatorType 2, which shows the MTN section
        // instead of MCI; the token comes from the server so its requests are accepted.
        String json = "{\"token\":\"" + server.tokenFor("09350001008") + "\",\"phoneNumber\":\"09350001008\","
                + "\"verified\":true,\"operatorType\":2}";
        UserSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), new Gson().fromJson(json, VerifyResult.class));
        PaymentSelectActivity screen = openPaymentMethods().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_mtn_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_mci_layout).getVisibility());
        screen.findViewById(R.id.payment_mtn_bt).performClick();
        Dialog dialog = latestDialog(CaptchaPaymentDialog.class);
        // The MTN route reuses the captcha dialog with the MTN header.
        assertEquals(screen.getString(R.string.mtn_payment_header), ((TextView) dialog.findViewById(R.id.payment_header)).getText().toString());
        answerCaptcha(dialog);
        // The carrier answers unpaid: a toast, the dialog closes and the payment screen stays
        // open.
        waitForToast("payment not confirmed");
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void bankGatewayOpensInTheBrowserAndACancelledReturnIsShown() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120001007");
        // A balance of 1000 is below movie 4's 40000 price, and the use-balance box is shown and
        // ticked before paying through the gateway.
        server.setBalance("09120001007", 1000);
        ActivityController<PaymentSelectActivity> controller = openPaymentMethods();
        PaymentSelectActivity screen = controller.get();
        CheckBox useBalance = (CheckBox) screen.findViewById(R.id.payment_use_balance_chb);
        assertEquals(View.VISIBLE, useBalance.getVisibility());
        useBalance.setChecked(true);
        screen.findViewById(R.id.payment_pay_bt).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The gateway URL carries the movie id, the ticked useBalance flag and the user's token as
        // key.
        assertEquals(UrlBuilder.getBankPaymentUrl() + "?MovieId=4&useBalance=true&key=" + server.tokenFor("09120001007"),
                browser.getData().toString());
        // Delivers the gateway's return link with status=false to the running screen; it must
        // toast a cancellation and stay open.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvnet://payment?status=false&movieId=4")));
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Charging stays possible afterwards: the increase credit button must open the amount
        // dialog with its view built.
        screen.findViewById(R.id.payment_increase_credit_bt).performClick();
        DialogFragment charge = amountDialog(screen.getSupportFragmentManager());
        assertNotNull(charge.getView());
    }
}
