/*
 * Robolectric tests of the home screen: its tab pager, the home tab's banners, items and strips,
 * the category and genre dialogs, the footer's sign-in and credit flow, the teaser player's
 * quality picker and the banner web page. Pages are found through the tag FragmentPagerAdapter
 * gives each page, "android:switcher:<pager id>:<position>". Content that loads asynchronously is
 * polled with TestSupport.waitUntil, and started intents are popped with next(), which fails when
 * nothing was started. homeWithInitialData rewrites one substring of the initial-data JSON,
 * applies the result to the application and builds HomeActivity directly, so a test can change the
 * tab setup before home is created.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.minedor.tvnet.activity.banner.BannerFragment;
import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.home.homefagment.HomeFragment;
import com.minedor.tvnet.activity.home.homefagment.category.CategoryDialog;
import com.minedor.tvnet.activity.home.homefagment.genre.GenreDialog;
import com.minedor.tvnet.activity.home.homefagment.homeitem.HomeItemView;
import com.minedor.tvnet.activity.home.homefagment.homeitem.HomeTripleView;
import com.minedor.tvnet.activity.live.ChannelListFragment;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoDialog;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.movielist.MovieListFragment;
import com.minedor.tvnet.activity.payment.credit.AmountSelectDialog;
import com.minedor.tvnet.activity.splash.initialdata.InitialData;
import com.minedor.tvnet.activity.verification.RequestVerificationDialog;
import com.minedor.tvnet.activity.verification.VerificationDialog;
import com.minedor.tvnet.activity.web.WebViewActivity;
import com.minedor.tvnet.application.FilmNetApplication;
import com.minedor.tvnet.backend.BackendServer;
import com.minedor.tvnet.components.ScreenUtils;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Calls setUp itself, so every test using it starts from fresh state and a guest session.
     */
    private static HomeActivity openHome() {
        TestSupport.setUp();
        return TestSupport.follow(TestSupport.launch());
    }

    private static Fragment page(HomeActivity home, int position) {
        // Returns null for a page the pager has not created yet. The tag holds the page's position
        // only while the adapter's item ids equal positions.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_view_pager + ":" + position);
    }

    /** The home tab's fragment once its items from homepagev2 are shown. */
    private static HomeFragment homeTab(HomeActivity home) {
        // Position 2 is the page the pager opens on, as the first test asserts. The wait ends once
        // all five home items have been added.
        HomeFragment fragment = (HomeFragment) page(home, 2);
        TestSupport.waitUntil("the home items", () -> items(fragment).getChildCount() == 5);
        return fragment;
    }

    private static LinearLayout items(HomeFragment fragment) {
        return (LinearLayout) fragment.getView().findViewById(R.id.home_items_holder);
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails here instead of returning null, so every caller can use the intent directly.
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static String componentOf(Intent intent) {
        // Works only on explicit intents, because an implicit intent has no component and this
        // line would throw.
        return intent.getComponent().getClassName();
    }

    /** The title of the movie a MovieInfoActivity intent carries. */
    private static String movieTitle(Intent intent) {
        assertEquals(MovieInfoActivity.class.getName(), componentOf(intent));
        // The movie travels as a serialized MovieInfo under the class name followed by
        // "_MOVIE_TAG".
        MovieInfo movie = (MovieInfo) intent.getSerializableExtra(MovieInfoActivity.class.getName() + "_MOVIE_TAG");
        return movie.getTitle();
    }

    @Test
    public void homeShowsOnePagePerTabWithLiveLastAndBackLeavesFromTheOpeningPage() {
        HomeActivity home = openHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_pager);
        // Four pages, with live at index 3 and home at index 2, which is also the page the pager
        // opens on.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(home, 0) instanceof MovieListFragment);
        assertTrue(page(home, 1) instanceof MovieListFragment);
        assertTrue(page(home, 2) instanceof HomeFragment);
        assertTrue(page(home, 3) instanceof ChannelListFragment);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.home_tab);
        assertEquals(home.getString(R.string.home_live_title), ((TextView) tabs.getTabAt(3).getCustomView()).getText().toString());
        // Waits for the home items before pressing back, so the press happens on a fully loaded
        // opening page.
        homeTab(home);
        assertFalse("a guest stays on the home screen", home.isFinishing());
        // Back on the opening page finishes the activity; the next test shows that back from any
        // other page returns to page 2 instead.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Home started on initial data from the stand-in with one edit to its JSON, as the splash would apply it. */
    private static HomeActivity homeWithInitialData(String from, String to) throws Exception {
        TestSupport.setUp();
        // String.replace changes every occurrence, and changes nothing when the text is missing.
        // The test then runs on the unchanged data without any failure, so from must appear
        // verbatim, such as "\"liveSupport\":true".
        String json = HttpHelper.getRequest("initialHandler.ashx", new ArrayList<>()).replace(from, to);
        // Only fields marked @Expose are read, and the anonymous TypeToken keeps the generic type
        // ApiResponse<InitialData> for Gson.
        ApiResponse<InitialData> response = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(json, new TypeToken<ApiResponse<InitialData>>() {
                }.getType());
        ((FilmNetApplication) RuntimeEnvironment.getApplication()).applySplashData(response.getResult());
        // Built directly, without the launch step, so home starts from the data applied on the
        // previous line.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void withoutLiveBackStillLeavesFromTheOpeningPageAndOtherPagesReturnToIt() throws Exception {
        HomeActivity home = homeWithInitialData("\"liveSupport\":true", "\"liveSupport\":false");
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_pager);
        // With live support off there are three pages, and the opening page is still index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        homeTab(home);
        assertFalse(home.isFinishing());
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
        // The first back from page 0 switches the pager back to page 2 and does not finish; only
        // the second back, from page 2, finishes.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(2, pager.getCurrentItem());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aTabTheServerRefusesShowsItsErrorAndStopsTheRefreshSpinner() throws Exception {
        // The trailing comma limits the match to an id of exactly 1, since text such as
        // "\"TabId\":12," does not contain "\"TabId\":1,".
        HomeActivity home = homeWithInitialData("\"TabId\":1,", "\"TabId\":99,");
        HomeFragment fragment = (HomeFragment) page(home, 2);
        TestSupport.waitUntil("the error", () -> "unknown tab".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_layout);
        // The spinner is forced on and old toasts are cleared, so the next wait sees only the
        // error from this refresh and the spinner check proves the error path stops it.
        swipe.setRefreshing(true);
        ShadowToast.reset();
        fragment.onRefresh();
        TestSupport.waitUntil("the error again", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(swipe.isRefreshing());
        // A refused tab leaves the item holder empty.
        assertEquals(0, items(fragment).getChildCount());
    }

    @Test
    public void homeTabShowsBannersAndItemsAndBannersOpenWhatTheyName() {
        HomeActivity home = openHome();
        HomeFragment fragment = homeTab(home);
        BannerFragment banners = (BannerFragment) fragment.getChildFragmentManager().findFragmentById(R.id.home_banner_holder);
        ViewPager bannerPager = (ViewPager) banners.getView().findViewById(R.id.banner_pager);
        assertEquals(2, bannerPager.getAdapter().getCount());
        assertTrue(items(fragment).getChildAt(0) instanceof HomeItemView);

        // banner 1 names movie 2, banner 2 a link of type 1
        for (int i = 0; i < bannerPager.getChildCount(); i++) {
            bannerPager.getChildAt(i).performClick();
        }
        Intent a = next(home);
        Intent b = next(home);
        // Whichever of the two intents names MovieInfoActivity is the movie banner; the other must
        // be the web banner.
        Intent movie = componentOf(a).equals(MovieInfoActivity.class.getName()) ? a : b;
        Intent web = movie == a ? b : a;
        assertEquals("Desert Wind", movieTitle(movie));
        assertEquals(WebViewActivity.class.getName(), componentOf(web));
        assertEquals("http://streaming.example/promo", web.getStringExtra("URL_TAG"));
        // The web intent carries the link type given on the banner, 1 here, under URL_TYPE.
        assertEquals(1, web.getIntExtra("URL_TYPE", 0));

        // the in-row banner of the third item names serial 10
        items(fragment).getChildAt(2).findViewById(R.id.home_item_banner_iv).performClick();
        // Item index 2 is the third item, and its in-row banner opens the serial list for serial
        // 10.
        Intent serial = next(home);
        assertEquals(MovieListActivity.class.getName(), componentOf(serial));
        assertEquals(10, serial.getIntExtra(MovieListActivity.class.getName() + "_SERIAL_ID", 0));

        // pull-to-refresh loads the items again, and the page stays at its top with its banners in view
        fragment.onRefresh();
        TestSupport.waitUntil("the reloaded items", () -> items(fragment).getChildCount() == 5);
        // Runs the main looper's pending tasks after reloading, so any scroll posted during the
        // reload has already happened when scrollY is checked against 0.
        ShadowLooper.idleMainLooper();
        assertEquals(0, fragment.getView().findViewById(R.id.home_scroll).getScrollY());
    }

    @Test
    public void featuredMovieShowsPriceAndRatingPlaysItsTeaserAndMoreOpensTheGenreList() {
        // setUp returns the server, whose baseUrl is needed to check the teaser's stream URI.
        BackendServer server = TestSupport.setUp();
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        HomeFragment fragment = homeTab(home);
        View featured = items(fragment).getChildAt(1);
        assertEquals("Desert Wind", ((TextView) featured.findViewById(R.id.home_item_movie_title_tv)).getText().toString());
        // The price text is two numbers followed by the currency string: "3000 2500" and then
        // tomans.
        assertEquals("3000 2500 " + home.getString(R.string.tomans),
                ((TextView) featured.findViewById(R.id.home_item_movie_price_tv)).getText().toString());
        assertEquals(3.5f, ((RatingBar) featured.findViewById(R.id.home_item_movie_rb)).getRating(), 0.01f);

        ViewGroup teaser = (ViewGroup) featured.findViewById(R.id.home_item_teaser_holder);
        View play = teaser.findViewById(R.id.video_player_play_iv);
        play.performClick();
        // After a tap on play the icon becomes INVISIBLE, which is different from GONE.
        assertEquals(View.INVISIBLE, play.getVisibility());
        String uri = shadowOf((VideoView) teaser.findViewById(R.id.video_player_video_view)).getVideoURIString();
        // The URI must begin with the stream handler for movie 2 and also contain the trailer
        // flag, which sits somewhere after it.
        assertTrue(uri, uri.startsWith(server.baseUrl() + "streamHandler.ashx?movieId=2&"));
        assertTrue(uri, uri.contains("&trailer=true"));

        featured.findViewById(R.id.home_item_movie_more_bt).performClick();
        assertEquals("Desert Wind", movieTitle(next(home)));

        View comedy = items(fragment).getChildAt(3);
        // Item index 3 is the comedy strip, and its header button opens the list for genre 2
        // within category 1.
        comedy.findViewById(R.id.home_item_list_header_more_bt).performClick();
        Intent list = next(home);
        assertEquals(MovieListActivity.class.getName(), componentOf(list));
        assertEquals(2, list.getIntExtra(MovieListActivity.class.getName() + "_GENRE_ID_TAG", 0));
        assertEquals(1, list.getIntExtra(MovieListActivity.class.getName() + "CATEGORY_ID_TAG", 0));
    }

    @Test
    public void stripsLoadTheirMoviesAndATapOpensTheMovieOrTheSerialList() {
        HomeActivity home = openHome();
        HomeFragment fragment = homeTab(home);
        RecyclerView comedy = (RecyclerView) ((HomeTripleView) items(fragment).getChildAt(3)
                .findViewById(R.id.home_item_movie_tiple_view)).findViewById(R.id.home_recycler_view);
        // The adapter is attached asynchronously, so the wait checks for null before it counts
        // items.
        TestSupport.waitUntil("the comedy strip", () -> comedy.getAdapter() != null && comedy.getAdapter().getItemCount() == 2);
        RecyclerView serials = (RecyclerView) items(fragment).getChildAt(4).findViewById(R.id.home_recycler_view);
        TestSupport.waitUntil("the serial strip", () -> serials.getAdapter() != null && serials.getAdapter().getItemCount() == 1);

        // RecyclerView creates child views only during layout, so an exact 1080×600 measure and
        // layout pass is needed before getChildAt(0) returns a cell.
        comedy.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        comedy.layout(0, 0, 1080, 600);
        // The first cell's laid-out width must equal the width ScreenUtils gives to one grid
        // column.
        assertEquals("a cell is one grid column wide", ScreenUtils.getGridItemWidth(), comedy.getChildAt(0).getWidth());
        comedy.getChildAt(0).performClick();
        String title = ((TextView) comedy.getChildAt(0).findViewById(R.id.movie_row_title)).getText().toString();
        assertEquals(title, movieTitle(next(home)));

        serials.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        serials.layout(0, 0, 1080, 600);
        // The serial strip's only cell opens the serial list, not a movie screen, carrying serial
        // 10.
        serials.getChildAt(0).performClick();
        Intent serial = next(home);
        assertEquals(MovieListActivity.class.getName(), componentOf(serial));
        assertEquals(10, serial.getIntExtra(MovieListActivity.class.getName() + "_SERIAL_ID", 0));
    }

    @Test
    public void longPressOnAStripOrGridMovieShowsItsSummaryWhoseButtonOpensTheMovie() {
        HomeActivity home = openHome();
        HomeFragment fragment = homeTab(home);
        RecyclerView comedy = (RecyclerView) items(fragment).getChildAt(3).findViewById(R.id.home_recycler_view);
        TestSupport.waitUntil("the comedy strip", () -> comedy.getAdapter() != null && comedy.getAdapter().getItemCount() == 2);
        comedy.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        comedy.layout(0, 0, 1080, 600);
        String title = ((TextView) comedy.getChildAt(0).findViewById(R.id.movie_row_title)).getText().toString();
        // performLongClick returns true only when a long-click listener handled the press, so this
        // also proves the cell has one.
        assertTrue(comedy.getChildAt(0).performLongClick());
        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(summary instanceof MovieInfoDialog);
        assertEquals(title, ((TextView) summary.findViewById(R.id.movie_info_title_tv)).getText().toString());
        summary.findViewById(R.id.movie_info_go_movie_bt).performClick();
        assertEquals(title, movieTitle(next(home)));

        // the films tab is a grid of MovieListFragment
        RecyclerView grid = (RecyclerView) page(home, 0).getView().findViewById(R.id.movie_list_gv);
        TestSupport.waitUntil("the films grid", () -> grid.getAdapter().getItemCount() > 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertTrue(grid.getChildAt(0).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MovieInfoDialog);
        // The grid's long press opens a new summary dialog, not the one from the strip.
        assertTrue(ShadowDialog.getLatestDialog() != summary);
    }

    @Test
    public void categoryAndGenreButtonsOpenTheirDialogsWhoseChoiceOpensThatList() {
        HomeActivity home = openHome();
        HomeFragment fragment = homeTab(home);
        fragment.getView().findViewById(R.id.home_category_bt).performClick();
        Dialog categories = ShadowDialog.getLatestDialog();
        assertTrue(categories instanceof CategoryDialog);
        GridView grid = (GridView) categories.findViewById(R.id.genre_cat_gv);
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds the row for position 1, so choosing the second entry opens category 2.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        Intent list = next(home);
        assertEquals(MovieListActivity.class.getName(), componentOf(list));
        assertEquals(2, list.getIntExtra(MovieListActivity.class.getName() + "CATEGORY_ID_TAG", 0));
        // The list intent carries the chosen category's displayed name under the same key the
        // drawer uses.
        assertEquals("سریال", list.getStringExtra(MovieListActivity.class.getName() + "CATEGORY_NAME"));

        fragment.getView().findViewById(R.id.home_genre_bt).performClick();
        Dialog genres = ShadowDialog.getLatestDialog();
        assertTrue(genres instanceof GenreDialog);
        GridView genreGrid = (GridView) genres.findViewById(R.id.genre_cat_gv);
        genreGrid.performItemClick(genreGrid.getAdapter().getView(1, null, genreGrid), 1, 0);
        list = next(home);
        assertEquals(2, list.getIntExtra(MovieListActivity.class.getName() + "_GENRE_ID_TAG", 0));
        // The genre choice also sends its name under the CATEGORY_NAME key, next to the genre id.
        assertEquals("کمدی", list.getStringExtra(MovieListActivity.class.getName() + "CATEGORY_NAME"));
    }

    @Test
    public void footerShowsGuestThenCodeEntryThenThePhoneAndCreditWhoseTapOffersAmounts() {
        BackendServer server = TestSupport.setUp();
        // The balance is set before launch. A balance of 120000 is shown as 12000 tomans, as the
        // exact text check below shows.
        server.setBalance("09120000005", 120000);
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        View footer = home.getSupportFragmentManager().findFragmentById(R.id.home_footer_fragment).getView();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.user_info_guest_layout).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.user_info_user_layout).getVisibility());

        footer.findViewById(R.id.user_info_verify_bt).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request instanceof RequestVerificationDialog);
        ((EditText) request.findViewById(R.id.request_verification_phone_et)).setText("09120000005");
        request.findViewById(R.id.request_verification_send_bt).performClick();
        // The code-entry layout appears asynchronously after the send; the guest layout is hidden
        // once it shows.
        TestSupport.waitUntil("the code-entry layout", () -> footer.findViewById(R.id.user_info_verification_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, footer.findViewById(R.id.user_info_guest_layout).getVisibility());

        footer.findViewById(R.id.user_info_get_code_bt).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify instanceof VerificationDialog);
        ((EditText) verify.findViewById(R.id.verification_code_et)).setText(server.lastCode("09120000005"));
        verify.findViewById(R.id.verification_confirm_bt).performClick();
        TextView credit = (TextView) footer.findViewById(R.id.user_info_credit_tv);
        // contains("12000") would also match "120000", so the exact equality check two lines below
        // is what fixes the shown amount.
        TestSupport.waitUntil("the credit", () -> credit.getText().toString().contains("12000"));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.user_info_user_layout).getVisibility());
        assertEquals("09120000005", ((TextView) footer.findViewById(R.id.user_info_cell_tv)).getText().toString());
        assertEquals(home.getString(R.string.credit) + ": 12000 " + home.getString(R.string.tomans), credit.getText().toString());

        credit.performClick();
        Fragment footerFragment = home.getSupportFragmentManager().findFragmentById(R.id.home_footer_fragment);
        // The dialog is added through a fragment transaction, which is run here so that the lookup
        // by tag finds it right away.
        footerFragment.getChildFragmentManager().executePendingTransactions();
        assertTrue(footerFragment.getChildFragmentManager().findFragmentByTag("tag") instanceof AmountSelectDialog);
    }

    @Test
    public void teaserQualityPickKeepsTheTrailerPlayingAndItsTrailerFlag() {
        BackendServer server = TestSupport.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds two quality entries by text, 300 and 700 kbps, both pointing at the server's base
        // URL.
        String url = "{\"url\": \"" + server.baseUrl() + "\", \"kbps\": ";
        java.util.List<com.minedor.tvnet.activity.movieinfo.model.DownloadQuality> qualities = new GsonBuilder().create().fromJson(
                "[" + url + "300}, " + url + "700}]", new TypeToken<ArrayList<com.minedor.tvnet.activity.movieinfo.model.DownloadQuality>>() {}.getType());
        com.minedor.tvnet.components.videoplayer.home.VideoPlayerView teaser = new com.minedor.tvnet.components.videoplayer.home.VideoPlayerView(activity, true);
        teaser.setData(qualities, 2, true);
        teaser.startPlayback();
        VideoView video = (VideoView) teaser.findViewById(R.id.video_player_video_view);
        // the bitrate already playing, then the other one, each picked from the quality dialog
        for (int pick = 0; pick < 2; pick++) {
            teaser.onMoreClick(null);
            android.widget.ListView list = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.quality_list);
            // Pick 0 chooses the entry at index 0 and pick 1 the entry at index 1. After each pick
            // the video must still be playing.
            list.performItemClick(list.getAdapter().getView(pick, null, list), pick, 0);
            assertTrue("playing after pick " + pick, video.isPlaying());
        }
        String uri = shadowOf(video).getVideoURIString();
        // After the last pick, index 1, the URI carries kbps=700 and still has the trailer flag.
        assertTrue(uri, uri.contains("&kbps=700&trailer=true&"));
    }

    @Test
    public void bannerWebPageLoadsItsUrlAndKeepsLinksInside() {
        TestSupport.setUp();
        WebViewActivity page = TestSupport.start(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "http://streaming.example/promo", 1));
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals("http://streaming.example/promo", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Calls the client's override hook directly. The last loaded URL becoming the new link
        // shows that links open inside the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://streaming.example/next");
        assertEquals("http://streaming.example/next", shadowOf(web).getLastLoadedUrl());
    }
}
