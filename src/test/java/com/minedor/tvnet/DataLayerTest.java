/*
 * Calls the app's loaders directly, outside any activity, against the server from
 * TestSupport.setUp to check paging, filtering, empty results and how failures are reported.
 * Paging is walked by offset until a page comes back empty. Errors are told apart by whether they
 * arrive as FilmNetException and by the error code it carries.
 */
package com.minedor.tvnet;

import com.minedor.tvnet.activity.movieinfo.MovieInfoLoader;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListLoader;
import com.minedor.tvnet.network.ServerConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The data layer's rules, through the app's loaders against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void pagesAddUpToTheServersCountAndFiltersApply() throws Exception {
        MovieListLoader loader = MovieListLoader.getInstance(1, 0, 0, false, false);
        Set<Integer> ids = new HashSet<>();
        // loadPage takes an offset and a count; after this first page of 2, getTotal reports the
        // full count.
        List<MovieInfo> page = loader.loadPage(0, 2, null, null);
        assertEquals(2, page.size());
        int total = loader.getTotal();
        assertTrue(total > 2);
        // The next offset is the number of distinct ids seen so far, so a repeated id fails the
        // add check. The loop ends on the first empty page.
        while (!page.isEmpty()) {
            for (MovieInfo movie : page) {
                assertTrue("no movie twice", ids.add(movie.getId()));
            }
            page = loader.loadPage(ids.size(), 2, null, null);
            // The total must stay the same on every page.
            assertEquals(total, loader.getTotal());
        }
        assertEquals(total, ids.size());

        Set<String> comedies = new HashSet<>();
        // A different filter returns the two comedies within a single page of 60.
        for (MovieInfo movie : MovieListLoader.getInstance(0, 0, 2, false, false).loadPage(0, 60, null, null)) {
            comedies.add(movie.getTitle());
        }
        assertEquals(Set.of("Laughing Town", "City Lights at Night"), comedies);
    }

    @Test
    public void emptyResultHasNoItemsAndNoCount() throws Exception {
        MovieListLoader loader = MovieListLoader.getInstance(1, 0, 0, false, false);
        loader.setSearchKey("no such title");
        assertTrue(loader.loadPage(0, 60, null, null).isEmpty());
        assertEquals(0, loader.getTotal());
        // The key is set back to null so the loader stops filtering after this test.
        loader.setSearchKey(null);
    }

    @Test
    public void serverErrorsBecomeFilmNetExceptions() {
        try {
            // Without signing in, this list request fails with error code 401.
            MovieListLoader.getInstance(0, 0, 0, false, true).loadPage(0, 60, null, null);
            fail("a guest's wish list needs a key");
        } catch (FilmNetException e) {
            assertEquals(401, e.getErrorCode());
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("movieId", "999"));
        try {
            // Asking for movie 999 fails with error code 404.
            MovieInfoLoader.getInstance().fetchMovieInfo(params);
            fail("no movie 999");
        } catch (Exception e) {
            assertTrue(e instanceof FilmNetException);
            assertEquals(404, ((FilmNetException) e).getErrorCode());
        }
    }

    @Test
    public void aFailedConnectionIsNotAFilmNetException() throws Exception {
        int port;
        // Binds a free local port and closes it at once, leaving a port where nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ServerConfig.getInstance().setBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + port + "/");
        try {
            MovieListLoader.getInstance(1, 0, 0, false, false).loadPage(0, 60, null, null);
            fail("nothing listens there");
        } catch (Exception e) {
            // A refused connection must surface as some other exception, not as FilmNetException.
            assertFalse("a connection failure is shown as such, not as a server error", e instanceof FilmNetException);
        }
    }
}
