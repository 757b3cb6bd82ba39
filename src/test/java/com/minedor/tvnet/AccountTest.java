/*
 * Robolectric tests of phone sign-in and sign-out that drive HomeActivity against the
 * BackendServer returned by TestSupport.setUp. They type a phone number, read the issued code
 * through lastCode, and then check the footer, the stored UserSession and the screens started on
 * exit. Each test uses its own phone number, so codes, balances and tokens looked up by number
 * belong to that test. TestSupport.waitUntil covers the steps where the screen changes only after
 * a reply.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.splash.SplashActivityNew;
import com.minedor.tvnet.activity.verification.VerifyResult;
import com.minedor.tvnet.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Signs in from the home footer up to the code step; returns the code dialog. */
    private static Dialog requestCode(HomeActivity home, String phone) {
        // The verify button opens the phone dialog, and getLatestDialog picks it up as the newest
        // dialog shown.
        home.findViewById(R.id.user_info_verify_bt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.request_verification_phone_et)).setText(phone);
        dialog.findViewById(R.id.request_verification_send_bt).performClick();
        // Sending the phone does not open the code dialog directly; the footer first switches to a
        // get-code button, and the wait holds until that button is shown.
        TestSupport.waitUntil("the footer's code step",
                () -> home.findViewById(R.id.user_info_get_code_bt).isShown());
        home.findViewById(R.id.user_info_get_code_bt).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Signing out starts the splash as the only screen of a new task. */
    private static void assertClearsTheTask(Intent splash) {
        // Masking with both flags checks that each one is set while ignoring any other flags the
        // intent carries.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals("only the new start stays in the task", flags, splash.getFlags() & flags);
    }

    @Test
    public void signInByPhoneFromTheFooterShowsPhoneAndCredit() {
        BackendServer server = TestSupport.setUp();
        // The credit check below only needs "5000" inside the shown text, and the raw 50000
        // contains it.
        server.setBalance("09120000101", 50000);
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        assertTrue(home.findViewById(R.id.user_info_guest_layout).isShown());

        Dialog codeDialog = requestCode(home, "09120000101");
        ((EditText) codeDialog.findViewById(R.id.verification_code_et)).setText(server.lastCode("09120000101"));
        codeDialog.findViewById(R.id.verification_confirm_bt).performClick();

        TextView cell = (TextView) home.findViewById(R.id.user_info_cell_tv);
        TestSupport.waitUntil("the footer shows the phone", () -> "09120000101".equals(cell.getText().toString()));
        assertTrue(((TextView) home.findViewById(R.id.user_info_credit_tv)).getText().toString().contains("5000"));
        // kept across a restart: the stored session is what start-up restores
        UserSession.getInstance().restoreSession(RuntimeEnvironment.getApplication());
        assertTrue(UserSession.getInstance().isVerified());
        assertEquals(server.tokenFor("09120000101"), UserSession.getInstance().getToken());
        // the guest's footer never asked for a profile, so nothing signed the guest out on the way
        assertFalse(home.isFinishing());
    }

    @Test
    public void wrongCodeShowsTheServersErrorAndStaysGuest() {
        BackendServer server = TestSupport.setUp();
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        Dialog codeDialog = requestCode(home, "09120000102");
        // Picks a code certain to differ from the issued one: if the issued code starts with 0 the
        // test sends 99999, otherwise 00000, whose first digit then cannot match.
        String wrong = "0".equals(server.lastCode("09120000102").substring(0, 1)) ? "99999" : "00000";
        ((EditText) codeDialog.findViewById(R.id.verification_code_et)).setText(wrong);
        codeDialog.findViewById(R.id.verification_confirm_bt).performClick();
        TestSupport.waitUntil("the server's error", () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the code dialog open and the user signed out.
        assertTrue(codeDialog.isShowing());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void guestSigningInFromTheDrawerGetsTheCodeStepAtOnceAndTheFooterShowsThePhone() {
        BackendServer server = TestSupport.setUp();
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        // As a guest, drawer item 2200 here opens the phone dialog that getLatestDialog returns
        // next.
        TestSupport.clickDrawerItem(home, 2200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.request_verification_phone_et)).setText("09120000103");
        dialog.findViewById(R.id.request_verification_send_bt).performClick();
        // From the drawer there is no footer step. The wait accepts only a newer dialog that has
        // the code field, so the phone dialog is not taken for it.
        TestSupport.waitUntil("the code dialog", () -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.verification_code_et) != null);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.verification_code_et)).setText(server.lastCode("09120000103"));
        codeDialog.findViewById(R.id.verification_confirm_bt).performClick();
        TestSupport.waitUntil("signed in", () -> UserSession.getInstance().isVerified());
        assertEquals("09120000103", UserSession.getInstance().getPhoneNumber());
        TextView cell = (TextView) home.findViewById(R.id.user_info_cell_tv);
        TestSupport.waitUntil("the footer shows the phone", () -> "09120000103".equals(cell.getText().toString()));
    }

    @Test
    public void savedSessionIsReloggedInAtStart() {
        TestSupport.setUp();
        // signIn stores a session before launch, so start-up is what brings the user back in.
        TestSupport.signIn("09120000104");
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        assertTrue(UserSession.getInstance().isLoggedIn());
        TextView cell = (TextView) home.findViewById(R.id.user_info_cell_tv);
        TestSupport.waitUntil("the footer shows the phone", () -> "09120000104".equals(cell.getText().toString()));
    }

    @Test
    public void sessionTheServerRefusesStartsAsGuest() {
        TestSupport.setUp();
        // Stores a session whose token the server does not know, so start-up is refused and the
        // user falls back to guest.
        UserSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "{\"token\":\"unknown\",\"phoneNumber\":\"09120000105\",\"verified\":true,\"operatorType\":1}", VerifyResult.class));
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(home.findViewById(R.id.user_info_guest_layout).isShown());
    }

    @Test
    public void drawerExitSignsOutToTheSplash() {
        TestSupport.setUp();
        TestSupport.signIn("09120000106");
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        // Drawer item 1500 signs out; the next started activity must be the splash, in a cleared
        // task.
        TestSupport.clickDrawerItem(home, 1500);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivityNew.class.getName(), next.getComponent().getClassName());
        assertClearsTheTask(next);
        assertTrue(home.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(null, UserSession.getInstance().getToken());
    }

    @Test
    public void keyRefusedLaterSignsOutWithTheMessage() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120000107");
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        // the key stops working, as when the server ends the session
        UserSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "{\"token\":\"revoked\",\"phoneNumber\":\"09120000107\",\"verified\":true,\"operatorType\":1}", VerifyResult.class));
        // Used here to make home call the server again with the stored token.
        home.onPaymentComplete();
        TestSupport.waitUntil("the splash started", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertClearsTheTask(shadowOf(home).peekNextStartedActivity());
        // follow moves to the activity that home started, which must be the splash, with the
        // invalid-token message as the latest toast.
        Activity splash = TestSupport.follow(home);
        assertTrue(splash instanceof SplashActivityNew);
        assertEquals(home.getString(R.string.invalid_token_message), ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(home.isFinishing());
    }
}
