/*
 * Robolectric tests of buying, redeeming and listing vouchers against the local BackendServer,
 * with each phone's wallet balance set on the server and read back to check the charge. The
 * helpers poll through TestSupport.waitUntil, because requests and list fills complete on the main
 * looper after background work. latestDialog waits for a showing dialog of a given class,
 * waitForToast for exact toast text, and listed for an adapter with an exact row count. Rows are
 * built with getAdapter().getView directly, so their texts and buttons can be read and clicked
 * without the list being laid out.
 */
package com.minedor.tvnet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.framework.util.date.DatePickerValue;
import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.payment.PaymentTypeDialog;
import com.minedor.tvnet.activity.payment.credit.AmountSelectDialog;
import com.minedor.tvnet.activity.voucher.available.AvailableVoucherActivity;
import com.minedor.tvnet.activity.voucher.payment.VoucherPaymentDialog;
import com.minedor.tvnet.activity.voucher.redeem.RedeemVoucherActivity;
import com.minedor.tvnet.activity.voucher.uservoucher.UserVoucherCache;
import com.minedor.tvnet.activity.voucher.uservoucher.UserVoucherListActivity;
import com.minedor.tvnet.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import eu.livotov.zxscan.ZXScanHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    private static Dialog latestDialog(Class<?> type) {
        Dialog[] dialog = new Dialog[1];
        // The array lets the lambda keep the dialog it matched, so the caller gets that same
        // instance instead of calling getLatestDialog again.
        TestSupport.waitUntil(type.getSimpleName(), () -> type.isInstance(dialog[0] = ShadowDialog.getLatestDialog()) && dialog[0].isShowing());
        return dialog[0];
    }

    private static void waitForToast(String text) {
        TestSupport.waitUntil("the toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static ListView listed(Activity screen, int listId, int rows) {
        ListView list = (ListView) screen.findViewById(listId);
        // The count must equal rows exactly, so a list with more or fewer items times out rather
        // than being read half filled.
        TestSupport.waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerListsTheVouchersOnSaleAndTheWalletBuysOne() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120002001");
        // The balance drops from 15000 to 5000 below, a charge of 10000, for the row whose price
        // text reads 1000 Tomans.
        server.setBalance("09120002001", 15000);
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        TestSupport.clickDrawerItem(home, 3200);
        AvailableVoucherActivity screen = TestSupport.follow(home);
        // The server offers three vouchers: index 1 is the weekly pass, and the row at index 2
        // hides its buy button.
        ListView list = listed(screen, R.id.available_voucher_lv, 3);
        View weekly = list.getAdapter().getView(1, null, list);
        assertEquals("Weekly pass", text(weekly, R.id.available_voucher_name_tv));
        assertEquals("1000 Tomans", text(weekly, R.id.available_voucher_price_tv));
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.available_voucher_buy_bt).getVisibility());
        weekly.findViewById(R.id.available_voucher_buy_bt).performClick();
        Dialog confirm = latestDialog(VoucherPaymentDialog.class);
        confirm.findViewById(R.id.voucher_payment_confirm_bt).performClick();
        waitForToast("Payment done");
        assertEquals(5000, server.getBalance("09120002001"));
    }

    @Test
    public void movieOpenToVouchersOffersItsVouchersAndALowBalanceIsCharged() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120002002");
        // The movie page is built directly for MovieInfo(5), and its purchase button becomes
        // visible once the movie has loaded.
        MovieInfoActivity page = Robolectric.buildActivity(MovieInfoActivity.class,
                MovieInfoActivity.createIntent(RuntimeEnvironment.getApplication(), new MovieInfo(5))).setup().get();
        View buy = page.findViewById(R.id.movie_info_purchase_bt);
        TestSupport.waitUntil("the purchase button", () -> buy.getVisibility() == View.VISIBLE);
        buy.performClick();
        // Choosing the subscription option opens the voucher list, which here holds one voucher.
        latestDialog(PaymentTypeDialog.class).findViewById(R.id.payment_type_select_subscription_purchase_bt).performClick();
        AvailableVoucherActivity screen = TestSupport.follow(page);
        ListView list = listed(screen, R.id.available_voucher_lv, 1);
        View monthly = list.getAdapter().getView(0, null, list);
        assertEquals("Monthly pass", text(monthly, R.id.available_voucher_name_tv));
        monthly.findViewById(R.id.available_voucher_buy_bt).performClick();
        // With a zero balance the buy click charges nothing and adds an AmountSelectDialog
        // fragment under the tag "tag". That fragment's view must exist before its credit and
        // price text can be read.
        Fragment[] charge = new Fragment[1];
        TestSupport.waitUntil("the amount dialog", () -> (charge[0] = screen.getSupportFragmentManager().findFragmentByTag("tag")) != null
                && charge[0].getView() != null);
        assertTrue(charge[0] instanceof AmountSelectDialog);
        assertEquals("Your credit: 0 Tomans, price: 3000 Tomans", text(charge[0].getView(), R.id.bazaar_payment_select_credit_tv));
        assertEquals(0, server.getBalance("09120002002"));
    }

    @Test
    public void typedCodeIsRedeemedAndMyVouchersShowItWithItsEndDate() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120002003");
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        TestSupport.clickDrawerItem(home, 3300);
        UserVoucherListActivity mine = TestSupport.follow(home);
        // A new user's list shows its empty text first.
        TestSupport.waitUntil("the empty text", () -> mine.findViewById(R.id.user_voucher_empty_tv).getVisibility() == View.VISIBLE);

        TestSupport.clickDrawerItem(home, 3400);
        RedeemVoucherActivity redeem = TestSupport.follow(home);
        ((EditText) redeem.findViewById(R.id.redeem_voucher_et)).setText(server.createVoucherCode(2));
        redeem.findViewById(R.id.redeem_voucher_confirm_bt).performClick();
        waitForToast("Voucher redeemed");

        TestSupport.clickDrawerItem(home, 3300);
        UserVoucherListActivity again = TestSupport.follow(home);
        ListView list = listed(again, R.id.user_voucher_gv, 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Weekly pass", text(row, R.id.user_voucher_name_tv));
        // The expected end is seven days on from now in UTC, formatted the same way the row does,
        // after the label prefix.
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        end.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals("زمان پایان: " + new DatePickerValue(end).getFormattedDate(), text(row, R.id.user_voucher_ramaining_time_tv));

        // Paying from the row's wallet button takes the 10000 balance to 0.
        server.setBalance("09120002003", 10000);
        row.findViewById(R.id.user_voucher_wallet_pay_bt).performClick();
        latestDialog(VoucherPaymentDialog.class).findViewById(R.id.voucher_payment_confirm_bt).performClick();
        // The purchase reloads the list, which keeps its row count until it is told of the new page.
        TestSupport.stepUntil("the reload", () -> list.getVisibility() == View.INVISIBLE);
        // waitInBackground does not run the main looper, so the cache fills with two entries while
        // the adapter's change is not yet delivered; the extra 300 ms lets background work settle.
        TestSupport.waitInBackground("the reloaded page", () -> UserVoucherCache.getInstance().size() == 2);
        // ListView keeps the count it last took from the adapter, so equal counts here show the
        // adapter has not changed its count before notifying the list.
        assertEquals("no new rows before the list is told", list.getCount(), list.getAdapter().getCount());
        // Running the looper again delivers the change, after which both vouchers are listed and
        // the list is visible.
        TestSupport.waitUntil("the bought voucher in the list", () -> list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
        assertEquals(0, server.getBalance("09120002003"));
    }

    @Test
    public void scannedCodeAndVoucherLinkAreRedeemed() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120002004");
        // Camera permission is granted first, so the scanner button starts the scan for a result
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RedeemVoucherActivity redeem = Robolectric.buildActivity(RedeemVoucherActivity.class).setup().get();
        redeem.findViewById(R.id.redeem_voucher_scanner_bt).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(redeem).getNextStartedActivityForResult();
        assertEquals(ZXScanHelper.ACTION_SCAN, scan.intent.getAction());
        // The scanned text is a voucher link wrapping the code, and the redeem toast shows the
        // screen took the code out of it.
        shadowOf(redeem).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(ZXScanHelper.EXTRA_SCANNED_CODE, "tvnet://voucher/" + server.createVoucherCode(1)));
        waitForToast("Voucher redeemed");

        // Resetting toasts makes the next wait see only the toast from the screen opened by the
        // link.
        ShadowToast.reset();
        // An ACTION_VIEW intent on a vouchercode link redeems its code as the screen opens,
        // without any click.
        Robolectric.buildActivity(RedeemVoucherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tvnet://vouchercode/" + server.createVoucherCode(2)))).setup();
        waitForToast("Voucher redeemed");
    }

    @Test
    public void emptyAndUnknownCodesAreRefused() {
        TestSupport.setUp();
        TestSupport.signIn("09120002005");
        RedeemVoucherActivity redeem = Robolectric.buildActivity(RedeemVoucherActivity.class).setup().get();
        EditText code = (EditText) redeem.findViewById(R.id.redeem_voucher_et);
        // An empty entry is refused on the screen, with an error on the field and no toast.
        redeem.findViewById(R.id.redeem_voucher_confirm_bt).performClick();
        assertEquals("Enter a code", String.valueOf(code.getError()));
        assertNull(ShadowToast.getTextOfLatestToast());
        code.setText("NO-SUCH-CODE");
        // An unknown code reaches the server, whose error text is shown as a toast, and the
        // confirm button is enabled again afterwards.
        redeem.findViewById(R.id.redeem_voucher_confirm_bt).performClick();
        waitForToast("invalid voucher code");
        assertTrue(redeem.findViewById(R.id.redeem_voucher_confirm_bt).isEnabled());
    }
}
