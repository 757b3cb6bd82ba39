/*
 * Robolectric tests of the person page, reached from a search for "reza" through the persons tab,
 * type 32. The first test checks one person's name, description and films, and that a film opens
 * the movie page. The second opens two persons in turn, then resumes the first page and checks its
 * own film list is still shown after the other person's page loaded.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.person.PersonInfoActivity;
import com.minedor.tvnet.activity.search.result.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void personFromSearchShowsDetailsAndFilms() {
        Activity search = TestSupport.start(SearchActivity.createIntent(RuntimeEnvironment.getApplication(), "reza"));
        // The persons tab lists two people, with Reza Karimi at position 1.
        RecyclerView persons = BrowseTest.grid(SearchTest.tab(search, 32), R.id.search_rv, 2);
        assertEquals("Reza Karimi", ((TextView) persons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.person_row_name_tv)).getText().toString());
        Activity person = TestSupport.start(BrowseTest.tap(search, persons, 1));
        assertEquals(PersonInfoActivity.class, person.getClass());
        assertEquals("Reza Karimi", ((TextView) person.findViewById(R.id.person_name_tv)).getText().toString());
        assertEquals("Actor.", ((TextView) person.findViewById(R.id.person_description_tv)).getText().toString());
        RecyclerView films = BrowseTest.grid(person, R.id.person_gv, 4);
        assertEquals("Silent River", BrowseTest.title(films, 0));
        assertEquals(MovieInfoActivity.class.getName(), BrowseTest.tap(person, films, 0).getComponent().getClassName());
    }
    @Test
    public void backToAnEarlierPersonStillShowsTheirFilms() {
        Activity search = TestSupport.start(SearchActivity.createIntent(RuntimeEnvironment.getApplication(), "reza"));
        RecyclerView persons = BrowseTest.grid(SearchTest.tab(search, 32), R.id.search_rv, 2);
        org.robolectric.android.controller.ActivityController<PersonInfoActivity> ali =
                org.robolectric.Robolectric.buildActivity(PersonInfoActivity.class, BrowseTest.tap(search, persons, 0)).setup();
        BrowseTest.grid(ali.get(), R.id.person_gv, 3);
        ali.pause().stop();
        Activity reza = TestSupport.start(BrowseTest.tap(search, persons, 1));
        BrowseTest.grid(reza, R.id.person_gv, 4);
        // After the other person's page loaded 4 films, the resumed first page must still hold its
        // own 3.
        ali.restart().start().resume();
        RecyclerView films = BrowseTest.grid(ali.get(), R.id.person_gv, 3);
        // Forces a rebind so the title check reads the adapter's current data and not rows bound
        // before the pause.
        films.getAdapter().notifyDataSetChanged();
        films = BrowseTest.grid(ali.get(), R.id.person_gv, 3);
        assertEquals("Laughing Town", BrowseTest.title(films, 1));
    }
}
