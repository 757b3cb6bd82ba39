/*
 * Robolectric tests of the package page, each reaching it through openPackage, which opens the
 * packages grid, taps its only entry and waits for the "Action Pack" title. setUp takes the
 * BackendServer from TestSupport so the tests can read and change server state around the UI
 * steps: view counts, balances, purchases and the coming-soon flag. Results that arrive after a
 * server answer are awaited with TestSupport.waitUntil on a condition instead of being asserted at
 * once. The tests cover the page's text, links and share, adding, removing and rating for a
 * signed-in user, a guest purchase, a pre-order, an already bought package and an unknown package
 * link.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.RatingBar;
import android.widget.TextView;

import com.minedor.tvnet.activity.comment.CommentActivity;
import com.minedor.tvnet.activity.movieinfo.RateMovieDialog;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.payment.purchase.PurchaseConfirmDialog;
import com.minedor.tvnet.activity.verification.RequestVerificationDialog;
import com.minedor.tvnet.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {

    /**
     * Replaced in setUp before every test, so assertions can compare what the page shows with the
     * counts and balances on the server.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    /** Opens the package from the packages grid (group 5) as the user does. */
    private Activity openPackage() {
        // A genre intent titled "Packages" for group 5; the grid is expected to hold exactly one
        // item, and tapping it yields the intent that opens the package page.
        Activity packages = TestSupport.start(MovieListActivity.createGenreIntent(RuntimeEnvironment.getApplication(), "Packages", 0, 5, 0));
        RecyclerView grid = BrowseTest.grid(packages, R.id.movie_list_gv, 1);
        Activity pack = TestSupport.start(BrowseTest.tap(packages, grid, 0));
        TextView title = (TextView) pack.findViewById(R.id.package_title_tv);
        // Callers go on only after the title shows, which they take as the sign that the package
        // data has arrived and the other fields can be read.
        TestSupport.waitUntil("the package title", () -> "Action Pack".equals(title.getText().toString()));
        return pack;
    }

    /**
     * Casts the found view to TextView, so a wrong id fails with a ClassCastException and a
     * missing view with a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void packagePageShowsThePackageAndItsFilms() {
        // Read before opening the page so the later wait can expect exactly one more view, e.g. 7
        // before and 8 after.
        int views = server.getViews(20);
        Activity pack = openPackage();
        assertEquals("Package of three films", text(pack, R.id.package_description_tv));
        assertEquals("6000 5000 Tomans", text(pack, R.id.package_price_tv));
        Spanned price = (Spanned) ((TextView) pack.findViewById(R.id.package_price_tv)).getText();
        // The price text must be a Spanned whose strikethrough covers the first four characters,
        // the old price "6000", leaving "5000 Tomans" plain; index 0 throws if no strikethrough
        // span exists.
        StrikethroughSpan strike = price.getSpans(0, price.length(), StrikethroughSpan.class)[0];
        assertEquals(4, price.getSpanEnd(strike));
        assertTrue(text(pack, R.id.package_view_count).endsWith(" views"));
        assertTrue(text(pack, R.id.package_rating).matches("Rating: [0-9.]+ "));
        // Opening the page must register one view on the server; waiting allows that request to
        // finish after the page is already showing.
        TestSupport.waitUntil("the view counted", () -> server.getViews(20) == views + 1);

        RecyclerView films = BrowseTest.grid(pack, R.id.package_rv, 3);
        assertEquals("Desert Wind", BrowseTest.title(films, 0));
        assertEquals("Coming Storm", BrowseTest.title(films, 2));
        // Tapping the middle of the three films must start the movie info page, checked by class
        // name because that activity is not imported here.
        Intent movie = BrowseTest.tap(pack, films, 1);
        assertEquals("com.minedor.tvnet.activity.movieinfo.MovieInfoActivity", movie.getComponent().getClassName());

        pack.findViewById(R.id.package_comment_bt).performClick();
        Intent comments = shadowOf(pack).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The default of 0 makes a missing extra fail instead of passing, since the package id is
        // 20.
        assertEquals(20, comments.getIntExtra("MOVIE_ID_TAG", 0));

        pack.findViewById(R.id.package_share_bt).performClick();
        // Share starts a chooser; the intent it wraps under EXTRA_INTENT carries the package link
        // in its text.
        Intent share = shadowOf(pack).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://filmhouse.example/package/20"));
    }

    @Test
    public void signedInUserAddsRemovesAndRatesThePackage() {
        TestSupport.signIn("09121110003");
        Activity pack = openPackage();
        TextView listButton = (TextView) pack.findViewById(R.id.package_add_list_bt);
        assertEquals("Add to my list", listButton.getText().toString());
        listButton.performClick();
        TestSupport.waitUntil("added", () -> "In my list".equals(listButton.getText().toString()));
        // Reopening reads the list state from the server again, so "In my list" here shows the
        // addition was stored, not only drawn on the first page.
        Activity again = openPackage();
        TextView againButton = (TextView) again.findViewById(R.id.package_add_list_bt);
        assertEquals("the server keeps it in the list", "In my list", againButton.getText().toString());
        againButton.performClick();
        TestSupport.waitUntil("removed", () -> "Add to my list".equals(againButton.getText().toString()));

        // The rating before rating is kept so the wait can look for any change, with no exact
        // average asserted.
        String before = text(again, R.id.package_rating);
        again.findViewById(R.id.package_rate_ll).performClick();
        RateMovieDialog rate = (RateMovieDialog) ShadowDialog.getLatestDialog();
        RatingBar bar = (RatingBar) rate.findViewById(R.id.movie_rate_dialog_rb);
        bar.setRating(2);
        // setRating alone reports the change as not from the user, so the dialog's listener is
        // called directly with fromUser true to send the rating of 2.
        rate.onRatingChanged(bar, 2, true);
        TestSupport.waitUntil("the new average", () -> !before.equals(text(again, R.id.package_rating)));
    }

    @Test
    public void guestPurchaseAsksToSignIn() {
        // No one signs in here, so the purchase tap meets a guest and must open the verification
        // dialog.
        Activity pack = openPackage();
        pack.findViewById(R.id.package_purchase_bt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RequestVerificationDialog);
    }
    @Test
    public void comingSoonPackageIsPreOrderedThroughThePurchase() {
        TestSupport.signIn("09121110005");
        // Balance 60000 and a final balance of 10000 mean the pre-order takes 50000, which the
        // page shows as the 5000 Tomans price.
        server.setBalance("09121110005", 60000);
        // Marks package 20 as coming soon on the server; the finally block clears it even when an
        // assertion fails, so the flag does not carry into other tests.
        server.setComingSoon(20, true);
        try {
            Activity pack = openPackage();
            TextView purchase = (TextView) pack.findViewById(R.id.package_purchase_bt);
            // A coming-soon package shows the pre-order label but keeps its purchase button
            // enabled, and the purchase goes through the normal confirm dialog.
            assertEquals(pack.getString(R.string.pre_order), purchase.getText().toString());
            assertTrue(purchase.isEnabled());
            purchase.performClick();
            TestSupport.waitUntil("the purchase confirmation", () -> ShadowDialog.getLatestDialog() instanceof PurchaseConfirmDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.credit_pay_confirm_bt).performClick();
            TestSupport.waitUntil("the pre-order paid", () -> server.getBalance("09121110005") == 10000);
        } finally {
            server.setComingSoon(20, false);
        }
    }

    @Test
    public void boughtPackageCannotBeBoughtAgainAndAnUnknownOneCloses() {
        TestSupport.signIn("09121110004");
        // Records package 20 as bought for this user before the page loads, so the page must
        // relabel and disable its purchase button.
        server.addPurchase("09121110004", 20);
        Activity pack = openPackage();
        TextView purchase = (TextView) pack.findViewById(R.id.package_purchase_bt);
        TestSupport.waitUntil("bought", () -> "Already bought".equals(purchase.getText().toString()));
        assertTrue(!purchase.isEnabled());

        // Package 999 does not exist on the server: the page opened from its link must finish
        // itself and toast the invalid link error.
        Activity unknown = TestSupport.start(BrowseTest.link("http://filmhouse.example/package/999"));
        TestSupport.waitUntil("the page closed", unknown::isFinishing);
        assertEquals(unknown.getString(R.string.invalid_movie_link_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
