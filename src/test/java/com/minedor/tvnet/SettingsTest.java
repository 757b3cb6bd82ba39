/*
 * Robolectric tests of the profile, settings and about screens reached from the home drawer, run
 * against the local BackendServer that TestSupport.setUp starts and points the app at. Most tests
 * set up, sign a phone in, open a screen through the drawer, and drive its views and dialogs. They
 * then poll with TestSupport.waitUntil until the server's stored user values or the shown views
 * change, because the app's requests finish in the background. signIn asks the server kept by
 * setUp for a token, so setUp must come first. The server is started once and kept, so each test
 * here uses its own phone number and does not see another test's saved values.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.profile.ProfileActivity;
import com.minedor.tvnet.activity.setting.SettingActivity;
import com.minedor.tvnet.activity.setting.aboutfilmnet.AboutFilmNetActivity;
import com.minedor.tvnet.activity.setting.aboutus.AboutUsActivity;
import com.minedor.tvnet.activity.setting.ethicalcharter.EthicalCharterActivity;
import com.minedor.tvnet.application.FilmNetApplication;
import com.minedor.tvnet.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Home, then the drawer entry's screen. */
    private static <T extends Activity> T openFromDrawer(int itemId) {
        // Launches the manifest's launcher and follows the activity it starts, which has to be
        // HomeActivity or the cast at this assignment fails. It then clicks the drawer row and
        // starts whatever activity that click started.
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        TestSupport.clickDrawerItem(home, itemId);
        // The generic return lets callers assign the result straight to the screen they expect; a
        // different activity fails there with a ClassCastException.
        return TestSupport.follow(home);
    }

    /**
     * Fills and confirms a profile edit dialog; the save runs later, so callers poll the server
     * afterwards rather than reading it right away.
     */
    private static Dialog editProfile(ProfileActivity profile, int viewId, String first, String second) {
        profile.findViewById(viewId).performClick();
        // getLatestDialog relies on the click showing its dialog synchronously; a dialog shown
        // later would leave an older one here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.profile_ediit_et1)).setText(first);
        // Single-field edits such as address and email pass null and leave the second box
        // untouched.
        if (second != null) {
            ((EditText) dialog.findViewById(R.id.profile_ediit_et2)).setText(second);
        }
        dialog.findViewById(R.id.profile_edit_confirm).performClick();
        return dialog;
    }

    @Test
    public void profileShowsTheUserAndSavesEdits() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120000201");
        // The balance is set before the screen opens. The credit check below is only a substring
        // match, so a text of 20000 passes as well as one showing 2000.
        server.setBalance("09120000201", 20000);
        ProfileActivity profile = openFromDrawer(2200);
        TextView phone = (TextView) profile.findViewById(R.id.profile_phone_tv);
        // The phone text is filled once the profile request returns, so it signals that the loaded
        // user has reached the views before the credit is read.
        TestSupport.waitUntil("the profile", () -> "09120000201".equals(phone.getText().toString()));
        assertTrue(((TextView) profile.findViewById(R.id.profile_credit_tv)).getText().toString().contains("2000"));

        // The wait is only on lastName, and firstName is asserted right after, on the expectation
        // that one save carries both names.
        editProfile(profile, R.id.profile_name_tv, "Sara", "Ahmadi");
        TestSupport.waitUntil("the saved name", () -> "Ahmadi".equals(server.userValue("09120000201", "lastName")));
        assertEquals("Sara", server.userValue("09120000201", "firstName"));
        editProfile(profile, R.id.profile_address_tv, "Tabriz", null);
        TestSupport.waitUntil("the saved address", () -> "Tabriz".equals(server.userValue("09120000201", "address")));
        // The shown name joins first and last name with a space once the screen reflects the saved
        // edit.
        TestSupport.waitUntil("the shown name", () -> ((TextView) profile.findViewById(R.id.profile_name_tv)).getText().toString().equals("Sara Ahmadi"));

        // a refused email shows the server's error and the stored value again
        editProfile(profile, R.id.profile_email_tv, "not an email", null);
        // The refused email's error text from the server appears as a toast, and the stored email
        // keeps the value it had before the edit.
        TestSupport.waitUntil("the server's error", () -> "invalid email".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", server.userValue("09120000201", "email"));
    }

    /**
     * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixel data,
     * which the red-pixel check at the end depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsUploadedAsTheAvatarAndShownWhenTheProfileOpensAgain() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120000202");
        ProfileActivity profile = openFromDrawer(2200);
        // The avatar click starts a content picker for a result, and the test reads that pending
        // request so it can answer it.
        profile.findViewById(R.id.profile_avatar_iv).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.parse("content://images/avatar.png");
        // A 4x4 solid red bitmap makes any pixel, here (0,0), a check that the picture survived
        // the upload and reload; PNG at quality 100 keeps the colour exact.
        Bitmap picked = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers the PNG bytes under the content URI so the app's content resolver can open
        // what the picker returns.
        shadowOf(profile.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picker result as the system would, with the URI as the result data, which
        // starts the read and upload.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        TestSupport.waitUntil("the uploaded avatar", () -> !server.userValue("09120000202", "avatar").isEmpty());

        // A second, freshly started profile screen checks that the avatar is shown from what was
        // saved, not only from the first screen's view.
        ProfileActivity again = TestSupport.start(new Intent(profile, ProfileActivity.class));
        ImageView avatar = (ImageView) again.findViewById(R.id.profile_avatar_iv);
        // Polling covers the load time; until then the drawable may be absent or of another type,
        // which the instanceof test tolerates.
        TestSupport.waitUntil("the picked picture shown", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    @Test
    public void guestIsAskedToSignInForProfileListsVouchersAndPassword() {
        // No signIn follows, so the session cleared by setUp leaves a guest.
        TestSupport.setUp();
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        // profile, purchased, my list, my vouchers
        for (int item : new int[]{2200, 1302, 1301, 3300}) {
            TestSupport.clickDrawerItem(home, item);
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.request_verification_phone_et));
            ShadowDialog.getLatestDialog().dismiss();
            // getNextStartedActivity removes what it returns, so null here shows this click
            // started nothing.
            assertEquals(null, shadowOf(home).getNextStartedActivity());
        }

        // Settings itself opens for a guest, but its SMS box is disabled and the password button
        // asks for sign-in too.
        TestSupport.clickDrawerItem(home, 2400);
        SettingActivity setting = TestSupport.follow(home);
        assertFalse(setting.findViewById(R.id.setting_sms_chb).isEnabled());
        setting.findViewById(R.id.setting_set_password_bt).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.request_verification_phone_et));
    }

    @Test
    public void settingsShowAndSendTheSmsSettingAndKeepNotificationChoices() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120000203");
        SettingActivity setting = openFromDrawer(2400);
        CheckBox sms = (CheckBox) setting.findViewById(R.id.setting_sms_chb);
        // The box becomes checked only when the server's SMS setting arrives, so this waits for
        // the load and not just the screen.
        TestSupport.waitUntil("the server's SMS setting", sms::isChecked);
        sms.performClick();
        // The wait also requires the box to be enabled again, so it covers the end of the request
        // and not only the stored value.
        TestSupport.waitUntil("the change sent", () -> "false".equals(server.userValue("09120000203", "receiveSms")) && sms.isEnabled());

        setting.findViewById(R.id.setting_show_notification_chb).performClick();
        setting.findViewById(R.id.setting_notification_sound_chb).performClick();
        // getBoolean defaults to true, so a missing key would fail the check; false here proves
        // the click wrote the value. The application object is checked separately, because it
        // keeps its own copy of each choice.
        assertFalse(setting.getSharedPreferences("notification", Context.MODE_PRIVATE).getBoolean("get_notification", true));
        assertFalse(setting.getSharedPreferences("notification", Context.MODE_PRIVATE).getBoolean("notification_sound", true));
        assertFalse(((FilmNetApplication) setting.getApplication()).isNotificationEnabled());
        assertFalse(((FilmNetApplication) setting.getApplication()).isNotificationSound());

        // The button wraps an ACTION_SEND text in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        setting.findViewById(R.id.setting_suggest_friends_bt).performClick();
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://cafebazaar.ir/app/com.minedor.tvnet"));
    }

    @Test
    public void passwordIsCheckedThenSet() {
        BackendServer server = TestSupport.setUp();
        TestSupport.signIn("09120000204");
        SettingActivity setting = openFromDrawer(2400);
        setting.findViewById(R.id.setting_set_password_bt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText first = (EditText) dialog.findViewById(R.id.set_password_et1);
        EditText second = (EditText) dialog.findViewById(R.id.set_password_et2);
        // Mismatched entries are refused first, with the error placed on the first box.
        first.setText("abc");
        second.setText("abd");
        dialog.findViewById(R.id.set_password_confirm_bt).performClick();
        assertEquals(setting.getString(R.string.password_not_match_error_message), first.getError().toString());
        // Two matching characters fail the minimum-length check, while the six-character secret
        // below passes it.
        first.setText("ab");
        second.setText("ab");
        dialog.findViewById(R.id.set_password_confirm_bt).performClick();
        assertEquals(setting.getString(R.string.password_min_char_error_message), first.getError().toString());

        first.setText("secret");
        second.setText("secret");
        dialog.findViewById(R.id.set_password_confirm_bt).performClick();
        // Waiting for the dialog to close lets the request finish before the toast and the
        // server's stored password are read.
        TestSupport.waitUntil("the password set", () -> !dialog.isShowing());
        assertEquals(setting.getString(R.string.password_set_message), ShadowToast.getTextOfLatestToast());
        assertEquals("secret", server.userValue("09120000204", "password"));
    }

    @Test
    public void aboutPagesFromTheDrawer() {
        TestSupport.setUp();
        HomeActivity home = TestSupport.follow(TestSupport.launch());

        TestSupport.clickDrawerItem(home, 2700);
        AboutFilmNetActivity about = TestSupport.follow(home);
        // The about screen shows the contact address, and its SMS row opens an ACTION_SENDTO
        // intent to a short number.
        assertTrue(((TextView) about.findViewById(R.id.about_filmnet_send_mail)).getText().toString().contains("contact@streaming.example"));
        about.findViewById(R.id.about_filmnet_sms).performClick();
        Intent sms = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:3000", sms.getDataString());

        TestSupport.clickDrawerItem(home, 2800);
        EthicalCharterActivity charter = TestSupport.follow(home);
        String text = ((TextView) charter.findViewById(R.id.agreement_tv)).getText().toString();
        // Both sides go through Html.fromHtml, so markup is stripped the same way the screen does
        // it; the non-empty check keeps two empty texts from passing.
        assertEquals(Html.fromHtml(charter.getString(R.string.ethical_charter_text)).toString(), text);
        assertFalse(text.isEmpty());

        TestSupport.clickDrawerItem(home, 2600);
        AboutUsActivity aboutUs = TestSupport.follow(home);
        assertEquals("http://streaming.example/", ((TextView) aboutUs.findViewById(R.id.about_us_web_page_tv)).getText().toString());
        // The company row opens the company web page with ACTION_VIEW.
        aboutUs.findViewById(R.id.about_us_vira).performClick();
        Intent company = shadowOf(aboutUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, company.getAction());
        assertEquals("http://company.example/", company.getDataString());
    }
}
