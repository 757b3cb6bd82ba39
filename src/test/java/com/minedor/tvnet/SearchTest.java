/*
 * Robolectric tests of search: toolbar suggestions, the submitted search page with its four result
 * tabs, and queries with no results. tab finds a tab's view by the SEARCH_RESULT_TYPE argument
 * each result fragment carries, and PersonTest uses it too. row draws one suggestion row into a
 * throwaway parent to read its text. Results and suggestions are awaited because they arrive after
 * server answers.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.activity.search.result.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /** The result page of one tab (4 movies, 8 packages, 16 serials, 32 persons). */
    static View tab(Activity search, int type) {
        // Null fragments and fragments without arguments are skipped; when no tab matches, the
        // AssertionError names the missing type.
        for (Fragment f : ((AppCompatActivity) search).getSupportFragmentManager().getFragments()) {
            if (f != null && f.getArguments() != null && f.getArguments().getInt("SEARCH_RESULT_TYPE") == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static String row(ListAdapter adapter, int position) {
        // A throwaway FrameLayout parent lets the adapter inflate the row with layout params.
        View view = adapter.getView(position, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) view.findViewById(R.id.search_row_tv)).getText().toString();
    }

    @Test
    public void toolbarSearchSuggestsAndSubmitOpensTheMoviesTab() {
        Activity home = TestSupport.follow(TestSupport.launch());
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The search item is awaited because the toolbar menu may not be built yet when home first
        // shows.
        TestSupport.waitUntil("the search item", () -> toolbar.getMenu().findItem(R.id.action_search) != null);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        AutoCompleteTextView field = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        searchView.setQuery("desert", false);
        // "desert" gives two rows: a "Movies" header and the one matching movie.
        TestSupport.waitUntil("suggestions", () -> field.getAdapter().getCount() == 2);
        assertEquals("Movies", row(field.getAdapter(), 0));
        assertEquals("Desert Wind", row(field.getAdapter(), 1));
        // Calls the item listener directly with position 1, the movie row, which must start the
        // movie page.
        field.getOnItemClickListener().onItemClick(null, null, 1, 0);
        assertEquals(MovieInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Submitting the same query starts SearchActivity, which follow picks up from home.
        searchView.setQuery("desert", true);
        Activity search = TestSupport.follow(home);
        assertEquals(SearchActivity.class, search.getClass());
        ViewPager pager = (ViewPager) search.findViewById(R.id.search_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Four tabs, opening at index 3, the movies tab.
        assertEquals("opens on movies", 3, pager.getCurrentItem());
        RecyclerView movies = BrowseTest.grid(tab(search, 4), R.id.search_rv, 1);
        assertEquals("Desert Wind", BrowseTest.title(movies, 0));
        assertEquals(MovieInfoActivity.class.getName(), BrowseTest.tap(search, movies, 0).getComponent().getClassName());
    }

    @Test
    public void tabsOpenSerialsAndPackagesAndShowTheEmptyText() {
        Activity search = TestSupport.start(SearchActivity.createIntent(RuntimeEnvironment.getApplication(), "family"));
        RecyclerView serials = BrowseTest.grid(tab(search, 16), R.id.search_rv, 1);
        Intent serial = BrowseTest.tap(search, serials, 0);
        assertEquals(MovieListActivity.class.getName(), serial.getComponent().getClassName());
        // A serial result opens the movie list with serial id 10 in an extra keyed by the list
        // class name plus "_SERIAL_ID".
        assertEquals(10, serial.getIntExtra(MovieListActivity.class.getName() + "_SERIAL_ID", 0));
        View persons = tab(search, 32);
        // "family" finds no persons, so that tab shows its empty text.
        TestSupport.waitUntil("no persons", () -> persons.findViewById(R.id.search_no_content_tv).getVisibility() == View.VISIBLE);

        Activity packs = TestSupport.start(SearchActivity.createIntent(RuntimeEnvironment.getApplication(), "pack"));
        RecyclerView packages = BrowseTest.grid(tab(packs, 8), R.id.search_rv, 1);
        assertEquals(PackageActivity.class.getName(), BrowseTest.tap(packs, packages, 0).getComponent().getClassName());
    }

    @Test
    public void queryThatFindsNothingShowsTheEmptyText() {
        // "zzzz" matches nothing, so the movies tab must show its empty text.
        Activity search = TestSupport.start(SearchActivity.createIntent(RuntimeEnvironment.getApplication(), "zzzz"));
        View movies = tab(search, 4);
        TestSupport.waitUntil("the empty text", () -> movies.findViewById(R.id.search_no_content_tv).getVisibility() == View.VISIBLE);
    }
}
