/*
 * Robolectric tests exercise the movie information page and the players it opens against the test
 * BackendServer taken in setUp. Tests open pages through open, which starts the page via
 * MovieInfoActivity.createIntent and waits in waitForTitle until the server's title is shown. When
 * a test needs lifecycle or configuration control, it opens the page through an ActivityController
 * instead. The helpers surface and legacyUri look inside a video player view. The first child of
 * its video holder is either an ExoPlayer view or a VideoView, and legacyUri yields a URI only for
 * the latter, so tests can tell which player took a stream. Signed-in tests call
 * TestSupport.signIn first, and URLs with a key are compared to server.tokenFor for that user.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.image.loader.ViewVisibilityListener;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieInfoTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    /** Opens the page as the app's lists do and waits until the server's movie is shown. */
    static MovieInfoActivity open(int id, String title) {
        // The intent holds a MovieInfo constructed from the id alone, so the page must fetch the
        // rest, which is why open then waits for the title.
        MovieInfoActivity page = (MovieInfoActivity) TestSupport.start(
                MovieInfoActivity.createIntent(RuntimeEnvironment.getApplication(), new MovieInfo(id)));
        waitForTitle(page, title);
        return page;
    }

    static void waitForTitle(MovieInfoActivity page, String title) {
        // The null check lets the condition be polled before the title view is inflated; the wait
        // ends only when it shows the expected title.
        TestSupport.waitUntil("the page of " + title, () -> page.findViewById(R.id.movie_info_title_tv) != null
                && title.equals(text(page, R.id.movie_info_title_tv)));
    }

    static String text(MovieInfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsTheMovieCountsTheViewAndTogglesSections() {
        // The count is read before the page opens, so the wait below proves this opening added
        // exactly one view on the server.
        int views = server.getViews(2);
        MovieInfoActivity page = open(2, "Desert Wind");
        TestSupport.waitUntil("the view counted", () -> server.getViews(2) == views + 1);
        assertTrue(text(page, R.id.movie_info_genre).contains("درام"));
        String shown = text(page, R.id.movie_info_view_count);
        // The page may render the count fetched before or after its own view was recorded, so both
        // views and views + 1 are accepted.
        assertTrue(shown, shown.equals(page.getString(R.string.view_count, views)) || shown.equals(page.getString(R.string.view_count, views + 1)));
        assertEquals("A driver crosses the desert with a stranger.", text(page, R.id.movie_info_story_tv));
        assertEquals("Best film, 2017", text(page, R.id.movie_info_awards_tv));
        assertTrue(text(page, R.id.movie_info_rating).contains("3.5"));
        assertTrue(text(page, R.id.movie_info_price_tv).contains("2500"));
        // The crew holder must hold four child views, which the assertion message describes as two
        // groups of one person each.
        assertEquals("two groups of one person", 4, ((LinearLayout) page.findViewById(R.id.crew_holder)).getChildCount());

        View story = page.findViewById(R.id.movie_info_story_tv);
        // The story section starts collapsed; each header click flips it, and while it is open the
        // expand label reads the collapse string.
        assertEquals(View.GONE, story.getVisibility());
        page.findViewById(R.id.movie_info_story_header).performClick();
        assertEquals(View.VISIBLE, story.getVisibility());
        assertEquals(page.getString(R.string.collapse), text(page, R.id.movie_info_story_expand));
        page.findViewById(R.id.movie_info_story_header).performClick();
        assertEquals(View.GONE, story.getVisibility());
    }

    @Test
    public void rotatingBackToPortraitShowsTheCrewAgain() {
        // Built through ActivityController so the same activity can be handed configuration
        // changes.
        ActivityController<MovieInfoActivity> controller = Robolectric.buildActivity(MovieInfoActivity.class,
                MovieInfoActivity.createIntent(RuntimeEnvironment.getApplication(), new MovieInfo(2))).setup();
        waitForTitle(controller.get(), "Desert Wind");
        // Landscape, then portrait, each a copy of the current configuration with only the
        // orientation changed; back in portrait, the crew holder must again hold its four
        // children.
        for (int orientation : new int[]{android.content.res.Configuration.ORIENTATION_LANDSCAPE, android.content.res.Configuration.ORIENTATION_PORTRAIT}) {
            android.content.res.Configuration rotated = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
            rotated.orientation = orientation;
            controller.configurationChange(rotated);
        }
        assertEquals(4, ((LinearLayout) controller.get().findViewById(R.id.crew_holder)).getChildCount());
    }

    @Test
    public void deepLinkOpensTheMovieAndAnUnknownIdClosesThePage() {
        TestSupport.signIn("09120000001");
        // A VIEW intent whose film path ends in the movie id 3; setClass routes it straight to the
        // info page, which must show that movie's title.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://videostan.example/film/3"));
        link.setClass(RuntimeEnvironment.getApplication(), MovieInfoActivity.class);
        waitForTitle(TestSupport.start(link), "Laughing Town");

        // Id 999 is unknown to the server, so the page must finish itself and toast the
        // invalid-link message.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("http://videostan.example/film/999"));
        unknown.setClass(RuntimeEnvironment.getApplication(), MovieInfoActivity.class);
        MovieInfoActivity page = TestSupport.start(unknown);
        TestSupport.waitUntil("the page closed", page::isFinishing);
        assertEquals(page.getString(R.string.invalid_movie_link_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedMovieOpensItsOwnPageWhichStillAnswersAfterTheFirstStops() {
        TestSupport.signIn("09120000002");
        ActivityController<MovieInfoActivity> first = Robolectric.buildActivity(MovieInfoActivity.class,
                MovieInfoActivity.createIntent(RuntimeEnvironment.getApplication(), new MovieInfo(1))).setup();
        waitForTitle(first.get(), "Silent River");
        RecyclerView related = (RecyclerView) first.get().findViewById(R.id.movie_info_related_rv);
        // Related rows load separately from the title, so the test waits until at least one row is
        // on screen.
        TestSupport.waitUntil("related movies", () -> related.getVisibility() == View.VISIBLE && related.getChildCount() > 0);
        related.getChildAt(0).performClick();
        // The order follows a real screen transition: click, pause the first page, start the
        // second, then stop the first. The second page's list button must still answer while the
        // first page is stopped.
        first.pause();
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        MovieInfoActivity second = TestSupport.start(next);
        first.stop();
        // The extra key is the class name plus _MOVIE_TAG; the test reads the MovieInfo from it to
        // learn which title the second page must show.
        MovieInfo shown = (MovieInfo) next.getSerializableExtra(MovieInfoActivity.class.getName() + "_MOVIE_TAG");
        waitForTitle(second, shown.getTitle());
        second.findViewById(R.id.movie_info_add_list_bt).performClick();
        TestSupport.waitUntil("the list button answered", () -> text(second, R.id.movie_info_add_list_bt).equals(second.getString(R.string.added_to_list)));
    }

    /** The video surface the page's or the player's VideoPlayerView currently plays on. */
    static View surface(View playerView) {
        return ((android.view.ViewGroup) playerView.findViewById(R.id.video_player_video_holder)).getChildAt(0);
    }

    static String legacyUri(View playerView) {
        View v = surface(playerView);
        // Null unless the current surface is a VideoView; otherwise Robolectric's shadow reports
        // the URI that was set on it.
        return v instanceof android.widget.VideoView ? shadowOf((android.widget.VideoView) v).getVideoURIString() : null;
    }

    @Test
    public void trailerPlaysAfterItsAdAndGoesFullScreenAndBack() {
        // Fetches movie 4 through the loader with a movieId parameter, so the page receives a
        // filled MovieInfo rather than one built from an id.
        java.util.List<org.apache.http.NameValuePair> params = new java.util.ArrayList<>();
        params.add(new org.apache.http.message.BasicNameValuePair("movieId", "4"));
        MovieInfo listed = com.minedor.tvnet.activity.movieinfo.MovieInfoLoader.getInstance().fetchMovieInfo(params);
        ActivityController<MovieInfoActivity> controller = Robolectric.buildActivity(MovieInfoActivity.class,
                MovieInfoActivity.createIntent(RuntimeEnvironment.getApplication(), listed)).setup();
        MovieInfoActivity page = controller.get();
        waitForTitle(page, "Iron Falcon");
        // The player view is the first child of the page's video holder frame; the same object is
        // expected back there after full screen ends.
        View player = ((android.view.ViewGroup) page.findViewById(R.id.movie_info_video_holder_frame)).getChildAt(0);
        player.findViewById(R.id.video_player_play_iv).performClick();

        // the pre-roll ad plays first, as an HLS stream on the ExoPlayer-based player
        com.google.android.exoplayer2.ui.SimpleExoPlayerView exo = (com.google.android.exoplayer2.ui.SimpleExoPlayerView) surface(player);
        TestSupport.waitUntil("the ad playing", () -> exo.getPlayer().getMediaSource() != null);
        assertEquals(server.baseUrl() + "m3u8.ashx?programId=1",
                ((com.google.android.exoplayer2.source.hls.HlsMediaSource) exo.getPlayer().getMediaSource()).getUri().toString());
        View skip = player.findViewById(R.id.video_player_adv_skip_button);
        // idleFor advances the main looper's clock. After 1.1 s the skip button is visible but
        // disabled; after 3 s more its label has become the skip string, and the click then ends
        // the ad.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(!skip.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(page.getString(R.string.skip_adv), ((TextView) skip).getText().toString());
        skip.performClick();

        // the trailer's progressive stream is refused by the Exo player and falls back to the legacy one
        TestSupport.waitUntil("the trailer on the legacy player", () -> legacyUri(player) != null);
        // The fallback plays the trailer through the stream handler with a key, and the trailer
        // flag in the URL is true.
        assertTrue(legacyUri(player), legacyUri(player).startsWith(server.baseUrl() + "streamHandler.ashx?movieId=4&key="));
        assertTrue(legacyUri(player), legacyUri(player).contains("&trailer=true"));

        // Full screen is toggled through the requested orientation: on gives landscape, off gives
        // portrait. isFullScreen turns false only after the portrait configuration change is
        // delivered.
        player.findViewById(R.id.fullscreen).performClick();
        assertTrue(page.isFullScreen());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        player.findViewById(R.id.fullscreen).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        android.content.res.Configuration portrait = new android.content.res.Configuration(page.getResources().getConfiguration());
        portrait.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertTrue(!page.isFullScreen());
        // After leaving full screen, the very same player view sits again in the page's holder
        // frame, and the page still shows its title.
        assertEquals(player, ((android.view.ViewGroup) page.findViewById(R.id.movie_info_video_holder_frame)).getChildAt(0));
        assertEquals("Iron Falcon", text(page, R.id.movie_info_title_tv));
    }

    @Test
    public void trailerOfAFilmWithoutAnAdPlaysInline() {
        MovieInfoActivity page = open(1, "Silent River");
        View player = ((android.view.ViewGroup) page.findViewById(R.id.movie_info_video_holder_frame)).getChildAt(0);
        player.findViewById(R.id.video_player_play_iv).performClick();
        // With no ad, the trailer goes straight to a player whose surface is a VideoView.
        TestSupport.waitUntil("the trailer on a player", () -> legacyUri(player) != null);
        assertTrue(legacyUri(player), legacyUri(player).startsWith(server.baseUrl() + "streamHandler.ashx?movieId=1&key="));
        assertTrue(legacyUri(player), legacyUri(player).contains("&trailer=true"));

        // opening a section pauses the trailer, the play button resumes it and a tap pauses it again
        android.widget.VideoView video = (android.widget.VideoView) surface(player);
        assertTrue(video.isPlaying());
        page.findViewById(R.id.movie_info_story_header).performClick();
        View play = player.findViewById(R.id.video_player_play_iv);
        // Expanding the story section paused the video and showed the play button again.
        assertTrue(!video.isPlaying() && play.getVisibility() == View.VISIBLE);
        play.performClick();
        assertTrue(video.isPlaying() && play.getVisibility() == View.INVISIBLE);
        // performClick fires even though the button is now invisible, and here it pauses playback.
        play.performClick();
        assertTrue(!video.isPlaying());
    }

    @Test
    public void playOpensThePlayerForAFreeMovieWithTheSessionKey() {
        TestSupport.signIn("09120000003");
        MovieInfoActivity page = open(1, "Silent River");
        page.findViewById(R.id.movie_info_play_bt).performClick();
        android.app.Activity playerScreen = TestSupport.follow(page);
        assertTrue(playerScreen instanceof com.minedor.tvnet.activity.player.MoviePlayerActivity);
        View player = ((android.view.ViewGroup) playerScreen.findViewById(R.id.movie_player_holder)).getChildAt(0);
        TestSupport.waitUntil("the movie on the legacy player", () -> legacyUri(player) != null);
        // The expected URL for a free movie: movie id, the user's session token, kbps=500 as the
        // starting quality, trailer=false and Client_Type=1.
        assertEquals(server.baseUrl() + "streamHandler.ashx?movieId=1&key=" + server.tokenFor("09120000003")
                + "&kbps=500&trailer=false&Client_Type=1", legacyUri(player));

        // the quality button lists the movie's qualities; a pick plays it, picking it again keeps it playing
        player.findViewById(R.id.setting_bt).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_quality_view).getVisibility());
        android.view.ViewGroup choices = (android.view.ViewGroup) player.findViewById(R.id.video_player_quality_holder);
        assertEquals(2, choices.getChildCount());
        // Choice index 1 is the 1000 kbps quality, as the URL check after the two clicks shows.
        choices.getChildAt(1).performClick();
        choices.getChildAt(1).performClick();
        assertTrue(legacyUri(player), legacyUri(player).contains("&kbps=1000&"));
        assertTrue(((android.widget.VideoView) surface(player)).isPlaying());
    }

    @Test
    public void anImageAdShowsForItsSkipTimeOrUntilSkippedAndThenTheMoviePlays() {
        // The movie is built from JSON: one 500 kbps stream at the server's base URL and one image
        // ad of type 1 starting at 0 with SkipTime 2.
        MovieInfo movie = new com.google.gson.Gson().fromJson("{\"id\": 1, \"type\": \"Movie\", \"streamUrl\": [{\"kbps\": 500, \"url\": \""
                + server.baseUrl() + "\"}], \"adv\": [{\"type\": 1, \"StartTime\": 0, \"SkipTime\": 2,"
                + " \"Image\": {\"url\": \"ad.png\", \"width\": 640, \"height\": 360}}]}", MovieInfo.class);
        // Runs twice, first letting the ad expire and then skipping it; both paths must end with
        // the ad hidden and the movie given to the legacy player.
        for (boolean skip : new boolean[]{false, true}) {
            android.app.Activity screen = TestSupport.start(com.minedor.tvnet.activity.player.MoviePlayerActivity.createIntent(RuntimeEnvironment.getApplication(), movie));
            View player = ((android.view.ViewGroup) screen.findViewById(R.id.movie_player_holder)).getChildAt(0);
            android.widget.ImageView ad = (android.widget.ImageView) player.findViewById(R.id.video_player_adv_image);
            TestSupport.waitUntil("the ad image", () -> ad.getDrawable() != null);
            // At 1.1 s the image is shown and no movie URI is set yet. Two more seconds take the
            // clock past the 2-second SkipTime, 3.1 s in total, so the ad is hidden whether or not
            // it was skipped.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
            assertTrue("shown, the movie waiting", ad.getVisibility() == View.VISIBLE && legacyUri(player) == null);
            if (skip) {
                player.findViewById(R.id.video_player_adv_skip_button).performClick();
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertEquals("skipped: " + skip, View.INVISIBLE, ad.getVisibility());
            TestSupport.waitUntil("the movie", () -> legacyUri(player) != null);
        }
    }

    @Test
    public void releasingTheSeekBarBeforeAPlayerIsAttachedDoesNothing() {
        // A controller built from the application context with no attributes and no player
        // attached.
        com.minedor.tvnet.components.videoplayer.FilmnetMediaController controller =
                new com.minedor.tvnet.components.videoplayer.FilmnetMediaController(RuntimeEnvironment.getApplication(), (android.util.AttributeSet) null);
        android.widget.SeekBar bar = (android.widget.SeekBar) controller.findViewById(R.id.mediacontroller_progress);
        // There is no assertion; the test passes as long as ending a seek-bar touch without a
        // player throws nothing.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void aPaidMovieHasNoPlayButtonUntilBought() {
        TestSupport.signIn("09120000004");
        MovieInfoActivity page = open(2, "Desert Wind");
        assertEquals(View.GONE, page.findViewById(R.id.movie_info_play_bt).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.movie_info_purchase_bt).getVisibility());
        // addPurchase changes only the server; a fresh page is opened and must show the play
        // button once its data arrives.
        server.addPurchase("09120000004", 2);
        MovieInfoActivity bought = open(2, "Desert Wind");
        TestSupport.waitUntil("the play button", () -> bought.findViewById(R.id.movie_info_play_bt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myListButtonAddsThenRemovesTheMovie() {
        TestSupport.signIn("09120000005");
        MovieInfoActivity page = open(3, "Laughing Town");
        assertEquals(page.getString(R.string.add_to_list), text(page, R.id.movie_info_add_list_bt));
        page.findViewById(R.id.movie_info_add_list_bt).performClick();
        TestSupport.waitUntil("added", () -> text(page, R.id.movie_info_add_list_bt).equals(page.getString(R.string.added_to_list)));
        // Reopening reads the state back from the server, so the added label on the new page shows
        // the add was stored, not only drawn.
        MovieInfoActivity again = open(3, "Laughing Town");
        TestSupport.waitUntil("the server's list state", () -> text(again, R.id.movie_info_add_list_bt).equals(again.getString(R.string.added_to_list)));
        again.findViewById(R.id.movie_info_add_list_bt).performClick();
        TestSupport.waitUntil("removed", () -> text(again, R.id.movie_info_add_list_bt).equals(again.getString(R.string.add_to_list)));
        // After removal, the button must still accept clicks.
        assertTrue(again.findViewById(R.id.movie_info_add_list_bt).isClickable());
    }

    @Test
    public void shareSendsTheTitleAndLinkAndThePosterOpensItsFullUrl() {
        MovieInfoActivity page = open(2, "Desert Wind");
        // Sharing starts a chooser wrapping a SEND intent; the text must contain the quoted title
        // and end with the film's link.
        page.findViewById(R.id.movie_info_share_bt).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("\"Desert Wind\"") && message.endsWith("http://videostan.example/film/2"));

        page.findViewById(R.id.movie_info_iv).performClick();
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals(com.minedor.tvnet.activity.movieinfo.FullScreenImageActivity.class.getName(), image.getComponent().getClassName());
        // The image URL travels under the extra key class name plus "+IMAGE_URL" and points at the
        // server's image handler with the poster's name.
        String url = image.getStringExtra(com.minedor.tvnet.activity.movieinfo.FullScreenImageActivity.class.getName() + "+IMAGE_URL");
        assertTrue(url, url.startsWith(server.baseUrl() + "ImageHandler?name=poster2.jpg"));
        Activity full = TestSupport.start(image);
        View bar = full.findViewById(R.id.movie_image_pb);
        ImageView poster = (ImageView) full.findViewById(R.id.movie_image_giv);
        // The progress bar turning INVISIBLE marks the first poster load as done.
        TestSupport.waitUntil("the poster loaded", () -> bar.getVisibility() == View.INVISIBLE);
        // Loading it again shows the indicator again; a cancelled load hides it, not the image.
        ViewVisibilityListener indicator = new ViewVisibilityListener(bar);
        PausableImageLoader.getInstance().displayImage(url, poster, indicator);
        assertEquals(View.VISIBLE, bar.getVisibility());
        indicator.onLoadingCancelled(url, poster);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, poster.getVisibility());
    }

    @Test
    public void crewOpensThePersonAndRowsOpenMovieSerialOrPackage() {
        MovieInfoActivity page = open(1, "Silent River");
        LinearLayout crew = (LinearLayout) page.findViewById(R.id.crew_holder);
        // Clicking child 1 of the crew holder must start PersonInfoActivity.
        crew.getChildAt(1).performClick();
        Intent person = shadowOf(page).getNextStartedActivity();
        assertEquals(com.minedor.tvnet.activity.person.PersonInfoActivity.class.getName(), person.getComponent().getClassName());

        // Gathers the class names of every activity started from both row lists; the set absorbs
        // duplicates.
        java.util.Set<String> opened = new java.util.HashSet<>();
        for (int rv : new int[]{R.id.movie_info_related_rv, R.id.movie_info_recommended_rv}) {
            RecyclerView list = (RecyclerView) page.findViewById(rv);
            TestSupport.waitUntil("a row loaded", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                // An exact 1080×800 measure and layout follow the scroll, so the row at i is bound
                // before findViewHolderForAdapterPosition looks it up.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 800);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                Intent next;
                // Drains every intent the click started, so none is left for the next row.
                while ((next = shadowOf(page).getNextStartedActivity()) != null) {
                    opened.add(next.getComponent().getClassName());
                }
            }
        }
        // Across both lists, at least one row opened a movie page, one a movie list and one a
        // package.
        assertTrue(opened.toString(), opened.contains(MovieInfoActivity.class.getName()));
        assertTrue(opened.toString(), opened.contains(com.minedor.tvnet.activity.movielist.MovieListActivity.class.getName()));
        assertTrue(opened.toString(), opened.contains(com.minedor.tvnet.activity.promotionpackage.PackageActivity.class.getName()));
    }

    @Test
    public void purchaseAsksAGuestToSignInAndStartsThePurchaseForAUser() {
        MovieInfoActivity guestPage = open(5, "City Lights at Night");
        // The user is still a guest here, so the purchase button must open the verification
        // dialog.
        guestPage.findViewById(R.id.movie_info_purchase_bt).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.minedor.tvnet.activity.verification.RequestVerificationDialog);

        TestSupport.signIn("09120000006");
        MovieInfoActivity page = open(5, "City Lights at Night");
        // Signed in, the same button must open the payment-type dialog for this movie.
        page.findViewById(R.id.movie_info_purchase_bt).performClick();
        assertTrue("a movie with vouchers offers the payment types",
                org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.minedor.tvnet.activity.payment.PaymentTypeDialog);
    }

    @Test
    public void downloadOpensTheQualityDialog() {
        TestSupport.signIn("09120000007");
        MovieInfoActivity page = open(1, "Silent River");
        page.findViewById(R.id.movie_info_download_bt).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.minedor.tvnet.activity.movieinfo.dialog.DownloadSelectDialog);
        // Two download options, matching the two qualities the play test lists for the same movie.
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.download_contianer)).getChildCount());
    }

    @Test
    public void playStreamsAMovieWithAnHlsUrlOnTheExoPlayerWithTheSessionKey() throws java.io.IOException {
        TestSupport.signIn("09120000008");
        MovieInfoActivity page = open(3, "Laughing Town");
        page.findViewById(R.id.movie_info_play_bt).performClick();
        android.app.Activity playerScreen = TestSupport.follow(page);
        View player = ((android.view.ViewGroup) playerScreen.findViewById(R.id.movie_player_holder)).getChildAt(0);
        com.google.android.exoplayer2.ui.SimpleExoPlayerView exo = (com.google.android.exoplayer2.ui.SimpleExoPlayerView) surface(player);
        TestSupport.waitUntil("the movie on the Exo player", () -> exo.getPlayer().getMediaSource() != null);
        android.net.Uri playlist = ((com.google.android.exoplayer2.source.hls.HlsMediaSource) exo.getPlayer().getMediaSource()).getUri();
        // The HLS playlist URL uses the m3u8 handler with id, the session token and Client_Type=1,
        // unlike the stream handler URL of progressive movies.
        assertEquals(server.baseUrl() + "m3u8.ashx?id=3&key=" + server.tokenFor("09120000008") + "&Client_Type=1", playlist.toString());
        // the address the player was given answers the film's playlist
        java.net.HttpURLConnection answer = (java.net.HttpURLConnection) new java.net.URL(playlist.toString()).openConnection();
        // The server must answer 200 with a body starting with #EXTM3U, the HLS playlist header.
        assertEquals(200, answer.getResponseCode());
        assertTrue(new String(answer.getInputStream().readAllBytes()).startsWith("#EXTM3U"));
    }
}
