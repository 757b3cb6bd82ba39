/*
 * Robolectric tests of rating a movie, of the rate prompt after playback and of the comment
 * screen, each run against the server from TestSupport.setUp. Movie pages are opened through
 * MovieInfoTest.open. Dialogs are reached through ShadowDialog.getLatestDialog, so each check
 * reads the dialog shown most recently. Results that arrive later, such as a sent rate, a posted
 * comment or a refreshed page, are awaited with TestSupport before the assertions.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.minedor.tvnet.activity.comment.CommentActivity;
import com.minedor.tvnet.activity.comment.CommentCache;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.RateMovieDialog;
import com.minedor.tvnet.activity.player.MoviePlayerActivity;
import com.minedor.tvnet.activity.verification.RequestVerificationDialog;
import com.minedor.tvnet.backend.BackendServer;

import org.junit.Before;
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
public class CommentRateTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @Test
    public void rateDialogSendsTheRateAndThePageShowsTheNewAverage() {
        TestSupport.signIn("09120000011");
        MovieInfoActivity page = MovieInfoTest.open(3, "Laughing Town");
        float before = ((RatingBar) page.findViewById(R.id.movie_info_rb)).getRating();
        String shown = ((TextView) page.findViewById(R.id.movie_info_rating)).getText().toString();
        // Tapping the rate area opens a RateMovieDialog.
        page.findViewById(R.id.movie_info_rate_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateMovieDialog);
        RatingBar stars = (RatingBar) dialog.findViewById(R.id.movie_rate_dialog_rb);
        stars.setRating(5);
        // setRating reports its change with fromUser false, so the listener is also called
        // directly with true, as a touch would do, to send the rate.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        TestSupport.waitUntil("the rate sent", () -> !dialog.isShowing());
        assertEquals(page.getString(R.string.rate_done_message), ShadowToast.getTextOfLatestToast());
        // The dialog's bar is read again after sending, and it must now be above the rating the
        // page showed before.
        float average = stars.getRating();
        assertTrue(average > before);
        TestSupport.waitUntil("the page's new average", () -> !shown.equals(((TextView) page.findViewById(R.id.movie_info_rating)).getText().toString()));
        String now = ((TextView) page.findViewById(R.id.movie_info_rating)).getText().toString();
        // Only digits and dots are kept from the label before parsing, so the label must hold a
        // single number. The new value must beat the old rating and stay within 0.5 of the
        // dialog's value.
        float newAverage = Float.parseFloat(now.replaceAll("[^0-9.]", ""));
        assertTrue(now, newAverage > before && Math.abs(newAverage - average) <= 0.5f);
    }

    @Test
    public void noRatePromptAfterPlaybackWhenTheUserOptedOut() {
        MovieInfoActivity page = MovieInfoTest.open(1, "Silent River");
        // false is stored under shr in the rate preferences to opt out; commit writes it at once,
        // before any playback.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate", Context.MODE_PRIVATE).edit().putBoolean("shr", false).commit();
        Dialog before = ShadowDialog.getLatestDialog();
        // There are eight rounds of play and return, each started activity answered with
        // RESULT_CANCELED. The latest dialog must still be the one that existed before the loop.
        for (int i = 0; i < 8; i++) {
            page.findViewById(R.id.movie_info_play_bt).performClick();
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        }
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    private static ListView comments(Activity screen) {
        return (ListView) screen.findViewById(R.id.comment_lv);
    }

    @Test
    public void commentsAreListedAndAVerifiedUserPostsOne() {
        TestSupport.signIn("09120000012");
        MovieInfoActivity page = MovieInfoTest.open(2, "Desert Wind");
        page.findViewById(R.id.movie_info_comment_bt).performClick();
        CommentActivity screen = TestSupport.follow(page);
        TestSupport.waitUntil("the comments", () -> comments(screen).getAdapter() != null && comments(screen).getAdapter().getCount() >= 3);
        // The list is given a size, so its adapter builds rows against a laid-out parent.
        comments(screen).layout(0, 0, 480, 2000);
        // getView is called directly for position 0 to read the bound message, without depending
        // on the list's children.
        TextView message = (TextView) comments(screen).getAdapter().getView(0, null, comments(screen)).findViewById(R.id.comment_row_message_tv);
        assertFalse(message.getText().toString().isEmpty());

        int count = comments(screen).getAdapter().getCount();
        ((EditText) screen.findViewById(R.id.comment_et)).setText("A fine road film.");
        screen.findViewById(R.id.comment_post_bt).performClick();
        TestSupport.waitUntil("the comment posted", () -> screen.getString(R.string.comment_post_successful_message).equals(ShadowToast.getTextOfLatestToast()));
        // A successful post clears the edit text.
        assertEquals("", ((EditText) screen.findViewById(R.id.comment_et)).getText().toString());
        // A refresh keeps the list's row count until the list is told of the new rows.
        screen.refresh();
        // CommentCache's singleton holds the loaded comments; after the refresh it holds one more
        // than before the post.
        TestSupport.waitInBackground("the refreshed page", () -> CommentCache.getInstance().size() == count + 1);
        assertEquals(comments(screen).getCount(), comments(screen).getAdapter().getCount());

        // A new screen for movie 2 loads from the server and must list the posted comment.
        CommentActivity reopened = TestSupport.start(CommentActivity.createIntent(page, 2));
        TestSupport.waitUntil("the new comment listed", () -> comments(reopened).getAdapter() != null && comments(reopened).getAdapter().getCount() == count + 1);
    }

    @Test
    public void guestIsAskedToSignInEmptyCommentIsNotSentAndNoCommentsShowTheEmptyText() {
        // Movie 3 has no comments, so the guest sees the empty text.
        CommentActivity guest = TestSupport.start(CommentActivity.createIntent(RuntimeEnvironment.getApplication(), 3));
        TestSupport.waitUntil("the empty text", () -> guest.findViewById(R.id.comment_empty_tv).getVisibility() == View.VISIBLE);
        ((EditText) guest.findViewById(R.id.comment_et)).setText("Hello");
        guest.findViewById(R.id.comment_post_bt).performClick();
        // A guest's post opens RequestVerificationDialog instead of sending.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RequestVerificationDialog);

        TestSupport.signIn("09120000013");
        CommentActivity user = TestSupport.start(CommentActivity.createIntent(RuntimeEnvironment.getApplication(), 3));
        // With the edit text left empty nothing is sent, so the progress button stays at 0.
        user.findViewById(R.id.comment_post_bt).performClick();
        assertEquals(0, ((com.dd.CircularProgressButton) user.findViewById(R.id.comment_post_bt)).getProgress());
    }
}
