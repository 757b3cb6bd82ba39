/*
 * Robolectric tests of the movie list screens, opened through their intents, drawer entries and
 * view links, against the server object that TestSupport.setUp returns. The static helpers find a
 * grid and wait for its row count. They then force a phone-sized layout so rows get view holders,
 * and read titles or tap rows to capture the intent that the tap started. setUp runs before each
 * test and keeps the returned server, which tests use to add episodes and purchases partway
 * through. Several checks confirm that a grid's row count only changes once the grid is told of
 * new data.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Set in setUp from TestSupport.setUp; tests call addEpisodes and addPurchase on it to change
     * what later requests return.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    /** Waits until the grid holds the expected number of rows, laid out, and returns it. */
    static RecyclerView grid(Activity activity, int id, int rows) {
        return grid(activity.getWindow().getDecorView(), id, rows);
    }

    /**
     * The Activity overload passes the window's decor view, so the id is looked up in the whole
     * window. This waits for the adapter to report exactly rows items, then measures and lays out
     * at exactly 1080 by 1920. Without that layout pass no rows are bound, so
     * findViewHolderForAdapterPosition finds nothing and title and tap would fail.
     */
    static RecyclerView grid(View root, int id, int rows) {
        RecyclerView grid = (RecyclerView) root.findViewById(id);
        // The adapter is checked for null first because it may not be attached yet when the grid
        // is found.
        TestSupport.waitUntil(rows + " rows", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == rows);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    static String title(RecyclerView grid, int position) {
        // Works only on a row that a layout pass has bound, so call grid first with the expected
        // count.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.movie_row_title)).getText().toString();
    }

    /** Taps the row and returns the intent of the activity it started. */
    static Intent tap(Activity activity, RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The shadow's next started activity is taken off its record, so reading it again returns
        // another start or null, not this one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void genreGridShowsItsMoviesInThreeColumnsAndOpensEachByType() {
        // On the Action genre list the server returns four rows; the fourth is a package, which
        // opens PackageActivity instead of the movie page.
        Activity activity = TestSupport.start(MovieListActivity.createGenreIntent(RuntimeEnvironment.getApplication(), "Action", 1, 0, 3));
        assertEquals("Action", ((TextView) activity.findViewById(R.id.movie_list_header_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.movie_list_header).getVisibility());
        RecyclerView grid = grid(activity, R.id.movie_list_gv, 4);
        // The genre grid lays its rows out in three columns.
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Desert Wind", title(grid, 0));
        assertEquals("Action Pack", title(grid, 3));

        Intent movie = tap(activity, grid, 0);
        assertEquals(MovieInfoActivity.class.getName(), movie.getComponent().getClassName());
        Intent pack = tap(activity, grid, 3);
        assertEquals(PackageActivity.class.getName(), pack.getComponent().getClassName());
        // The package's MovieInfo, id 20, is passed as a Serializable extra under
        // PackageActivity's key.
        assertEquals(20, ((MovieInfo) pack.getSerializableExtra("PackageActivity_PACKAGE_ID")).getId());
    }
    @Test
    public void genreWithoutMoviesShowsTheEmptyText() {
        // For a genre with no movies, the empty text becomes visible and the adapter stays at zero
        // rows.
        Activity activity = TestSupport.start(MovieListActivity.createGenreIntent(RuntimeEnvironment.getApplication(), "None", 2, 0, 3));
        View empty = activity.findViewById(R.id.movie_list_no_content_tv);
        TestSupport.waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.movie_list_gv)).getAdapter().getItemCount());
    }

    @Test
    public void listsOfGenre1AndGroup100KeepTheirOwnMovies() {
        Activity drama = TestSupport.start(MovieListActivity.createGenreIntent(RuntimeEnvironment.getApplication(), "Drama", 1, 0, 1));
        RecyclerView grid = grid(drama, R.id.movie_list_gv, 2);
        // This second list comes back empty, and opening it must not change the two rows the first
        // list already holds.
        Activity other = TestSupport.start(MovieListActivity.createGenreIntent(RuntimeEnvironment.getApplication(), "Other", 1, 100, 0));
        View empty = other.findViewById(R.id.movie_list_no_content_tv);
        TestSupport.waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);

        android.support.v4.widget.SwipeRefreshLayout swipe = (android.support.v4.widget.SwipeRefreshLayout) drama.findViewById(R.id.swipe_layout);
        // The spinner is turned on by hand because the wait below treats it turning off as the end
        // of the refresh. Calling onRefresh alone would leave it already off, and the wait would
        // pass before any reload.
        swipe.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ((android.support.v7.app.AppCompatActivity) drama)
                .getSupportFragmentManager().findFragmentById(R.id.movie_list_container)).onRefresh();
        TestSupport.waitUntil("the refreshed list", () -> !swipe.isRefreshing());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void serialOpensItsEpisodesAndTheirListPagesBySixty() {
        Activity series = TestSupport.start(MovieListActivity.createGenreIntent(RuntimeEnvironment.getApplication(), "Series", 2, 0, 0));
        RecyclerView grid = grid(series, R.id.movie_list_gv, 1);
        // Tapping the single serial row opens its episode list, whose header is the serial's
        // title.
        Activity episodes = TestSupport.start(tap(series, grid, 0));
        assertEquals("Family Ties", ((TextView) episodes.findViewById(R.id.movie_list_header_tv)).getText().toString());
        RecyclerView list = grid(episodes, R.id.movie_list_gv, 3);
        assertEquals("Family Ties - Episode 1", title(list, 0));

        // Episodes are added so the list opened next holds 70, more than its first page of 60
        // rows.
        server.addEpisodes(90, 70);
        Activity longSerial = TestSupport.start(MovieListActivity.createCategoryIntent(RuntimeEnvironment.getApplication(), "Long", 2, 90));
        RecyclerView parts = grid(longSerial, R.id.movie_list_gv, 60);
        // Scrolling far past the last row asks the data source for the next page.
        parts.scrollBy(0, 100000);
        PageCache<?> pages = ((LoadableRecyclerAdapter<?, ?>) parts.getAdapter()).getDataSource();
        // The page cache reaches 70 while, as the next assertion shows, the adapter still reports
        // 60. The grid call after it then waits for the count to reach 70.
        TestSupport.waitInBackground("the next page", () -> pages.size() == 70);
        assertEquals("no new rows before the grid is told", 60, parts.getAdapter().getItemCount());
        grid(longSerial, R.id.movie_list_gv, 70);
        // A second scroll at the end must not load past the total, so the count stays at 70.
        parts.scrollBy(0, 100000);
        grid(longSerial, R.id.movie_list_gv, 70);
    }

    /** Taps the drawer entry with this id, as the user does after opening the drawer. */
    static void openDrawerItem(Activity activity, int id) {
        android.widget.ExpandableListView drawer = (android.widget.ExpandableListView) activity.findViewById(R.id.base_drawer_lv);
        android.widget.ExpandableListAdapter items = drawer.getExpandableListAdapter();
        // Every group and child is searched for the NavDrawerItem with this id. The group is
        // expanded first because getFlatListPosition only counts children of expanded groups.
        for (int g = 0; g < items.getGroupCount(); g++) {
            for (int c = 0; c < items.getChildrenCount(g); c++) {
                if (((com.minedor.tvnet.activity.master.NavDrawerItem) items.getChild(g, c)).getId() == id) {
                    drawer.expandGroup(g);
                    int flat = drawer.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, c));
                    // The click is sent with a null view and the entry's id as the row id.
                    drawer.performItemClick(null, flat, id);
                    return;
                }
            }
        }
        // Fails the test when no drawer entry has this id.
        throw new AssertionError("no drawer item " + id);
    }

    @Test
    public void drawerOpensTheUsersPurchasedAndWishLists() {
        TestSupport.signIn("09121110001");
        // The purchase is added before launch, so the first load of the purchased list already
        // holds one movie.
        server.addPurchase("09121110001", 2);
        Activity home = TestSupport.follow(TestSupport.launch());

        // Drawer entry 1302 opens the list headed Purchased.
        openDrawerItem(home, 1302);
        Activity purchased = TestSupport.follow(home);
        assertEquals("Purchased", ((TextView) purchased.findViewById(R.id.movie_list_header_tv)).getText().toString());
        RecyclerView grid = grid(purchased, R.id.movie_list_gv, 1);
        assertEquals("Desert Wind", title(grid, 0));
        // A purchase added after the list loaded shows only after onRefresh, which brings the grid
        // to two rows.
        server.addPurchase("09121110001", 4);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ((android.support.v7.app.AppCompatActivity) purchased)
                .getSupportFragmentManager().findFragmentById(R.id.movie_list_container)).onRefresh();
        grid(purchased, R.id.movie_list_gv, 2);

        // Drawer entry 1301 opens the list headed My list, which is empty for this user.
        openDrawerItem(home, 1301);
        Activity wish = TestSupport.follow(home);
        assertEquals("My list", ((TextView) wish.findViewById(R.id.movie_list_header_tv)).getText().toString());
        View empty = wish.findViewById(R.id.movie_list_no_content_tv);
        TestSupport.waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);
    }

    /** The activity the system picks for a VIEW link. */
    static Intent link(String uri) {
        // The VIEW intent is resolved through the package manager the way the system would resolve
        // it. The test fails if no activity declares a matching filter, and the intent is made
        // explicit so TestSupport.start can launch it.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue("an activity takes " + uri, info != null);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Test
    public void linksOpenTheirListOrPackage() {
        TestSupport.signIn("09121110002");
        // The genre link's path supplies the list's id and header.
        Activity genre = TestSupport.start(link("http://streaming.example/genre/2/Comedy"));
        assertEquals("Comedy", ((TextView) genre.findViewById(R.id.movie_list_header_tv)).getText().toString());
        RecyclerView grid = grid(genre, R.id.movie_list_gv, 2);
        assertEquals("Laughing Town", title(grid, 0));

        Activity pack = TestSupport.start(link("http://filmhouse.example/package/20/Action-Pack"));
        TextView title = (TextView) pack.findViewById(R.id.package_title_tv);
        TestSupport.waitUntil("the package title", () -> "Action Pack".equals(title.getText().toString()));

        // A genre link without a numeric id is rejected: the activity shows
        // invalid_movie_link_error as a toast and finishes.
        Activity bad = TestSupport.start(link("http://streaming.example/genre/abc"));
        assertEquals(bad.getString(R.string.invalid_movie_link_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    @Test
    public void guestLinkGoesToTheSplash() {
        // Opened without signing in, a series link starts the splash screen and finishes before
        // the list fragment is added.
        Activity list = TestSupport.start(link("http://streaming.example/series/10/Family"));
        assertEquals(com.minedor.tvnet.activity.splash.SplashActivityNew.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
        assertEquals(null, ((android.support.v7.app.AppCompatActivity) list).getSupportFragmentManager().findFragmentById(R.id.movie_list_container));
        // finish() in onCreate skips the rest of the lifecycle, as on a device
        Activity pack = org.robolectric.Robolectric.buildActivity(PackageActivity.class, link("http://filmhouse.example/package/20")).create().get();
        assertTrue(pack.isFinishing());
        assertEquals(com.minedor.tvnet.activity.splash.SplashActivityNew.class.getName(),
                shadowOf(pack).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void guestsListIsRefusedAndSendsToTheSplash() {
        // A guest's special list is refused by the server. The activity then shows
        // invalid_token_message, starts the splash screen and finishes.
        Activity wish = TestSupport.start(MovieListActivity.createSpecialListIntent(RuntimeEnvironment.getApplication(), true, false));
        TestSupport.waitUntil("the list closed", wish::isFinishing);
        assertEquals(wish.getString(R.string.invalid_token_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(com.minedor.tvnet.activity.splash.SplashActivityNew.class.getName(),
                shadowOf(wish).getNextStartedActivity().getComponent().getClassName());
    }
}
