/*
 * Shows one paged movie grid, chosen by its arguments: a category, group and genre list, a
 * serial's episodes, a search result, or the purchased or wish list. The factories write
 * arguments, and onCreateView reads them into fields. bindViews then pairs a keyed, shared page
 * cache with its loader, wires a three-column grid adapter, and loads only when the cache is
 * empty. Scrolling to the end asks the adapter for the next page, a swipe reloads, and each
 * completed load toggles the empty text. Top-level category, genre-in-category-1 and named series
 * lists also register an app indexing view action, started on create and ended on stop.
 */
package com.minedor.tvnet.activity.movielist;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.ui.recyclerview.RtlGridLayoutManager;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.home.MovieListAdapter;
import com.minedor.tvnet.activity.home.tab.HomeTab;
import com.minedor.tvnet.activity.master.BaseFragment;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoDialog;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.cache.SerialMovieListLoader;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.util.ItemSpacingDecoration;

public class MovieListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadableRecyclerAdapter.OnLoadCompleteListener, LoadableRecyclerAdapter.OnItemClickListener, LoadableRecyclerAdapter.OnItemLongClickListener, ErrorListener {

    /**
     * Keys are built from MovieListActivity's class name, not this class's name, so they equal the
     * activity's extra keys; EXTRA_SEARCH_KEY is the same string in both classes.
     */
    private static final String CLASS_NAME = MovieListActivity.class.getName();
    private static final String EXTRA_SERIAL_ID = CLASS_NAME + "_SERIAL_ID";
    public static final String EXTRA_SEARCH_KEY = CLASS_NAME + "_SEARCH_KEY";
    private static final String EXTRA_CATEGORY_NAME = CLASS_NAME + "CATEGORY_NAME";
    private static final String EXTRA_CATEGORY_ID = CLASS_NAME + "CATEGORY_ID_TAG";
    private static final String EXTRA_GROUP_ID = CLASS_NAME + "_GROUP_ID_TAG";
    private static final String EXTRA_GENRE_ID = CLASS_NAME + "_GENRE_ID_TAG";
    private static final String EXTRA_ICON_URL = CLASS_NAME + "_ICON_URL_TAG";
    private boolean inWishList = false;
    private boolean inPurchaseList = false;
    private int groupId = 0;
    private int categoryId = 0;
    /**
     * -1 means no serial. bindViews and the scroll and click handlers test for it to choose
     * between the episode list and the other lists.
     */
    private int serialId = -1;
    private int genreId = 0;
    private String searchKey;
    private View rootView;
    private ProgressBar newProgressBar;
    private ProgressBar bottomProgressBar;
    private TextView noContentText;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private MovieListAdapter adapter;
    private MovieListLoader loader;
    private SerialMovieListLoader serialLoader;
    private GridLayoutManager layoutManager;
    /**
     * Set by readArguments only for lists that get an index entry; while it is null, no indexing
     * client is built.
     */
    private Thing thing;
    private GoogleApiClient client;

    /**
     * Tabs always carry the genre key, so readArguments treats them as category, group and genre
     * lists.
     */
    public static MovieListFragment newInstance(HomeTab tab) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, tab.getCategoryId());
        args.putInt(EXTRA_GROUP_ID, tab.getGroupId());
        args.putInt(EXTRA_GENRE_ID, tab.getGenreId());
        args.putString(EXTRA_CATEGORY_NAME, tab.getName());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No genre key is written, so readArguments takes only the serial branch and genreId stays 0.
     */
    public static MovieListFragment newInstance(String categoryName, int categoryId, int serialId) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, categoryId);
        args.putInt(EXTRA_SERIAL_ID, serialId);
        args.putString(EXTRA_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only a query is stored and all ids keep their defaults. bindViews therefore uses the loader
     * and cache for category 0, group 0, genre 0 and then sets the query on that loader.
     */
    public static MovieListFragment newInstance(String searchKey) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SEARCH_KEY, searchKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the same literal flag keys as MovieListActivity's special list intent.
     */
    public static MovieListFragment newInstance(boolean inWishList, boolean inPurchaseList) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putBoolean("WISH_LIST_TAG", inWishList);
        args.putBoolean("PURCHASE_LIST_TAG", inPurchaseList);
        fragment.setArguments(args);
        return fragment;
    }

    public static MovieListFragment newInstance(String categoryName, int categoryId, int groupId, int genreId) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, categoryId);
        args.putInt(EXTRA_GROUP_ID, groupId);
        args.putInt(EXTRA_GENRE_ID, genreId);
        args.putString(EXTRA_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    public static MovieListFragment newInstance(String categoryName, String iconUrl, int categoryId, int groupId, int genreId) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, categoryId);
        args.putInt(EXTRA_GROUP_ID, groupId);
        args.putInt(EXTRA_GENRE_ID, genreId);
        args.putString(EXTRA_ICON_URL, iconUrl);
        args.putString(EXTRA_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The fields must be read before bindViews, which picks the cache and loader from them.
        // The layout must be inflated before bindViews, which finds its views in rootView.
        readArguments();
        rootView = inflater.inflate(R.layout.movie_list_fragment, container, false);
        bindViews();
        // Indexing starts only for lists that readArguments gave a Thing; onStop ends it with an
        // action built from the same Thing.
        if (thing != null) {
            client = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
            client.connect();
            AppIndex.AppIndexApi.start(client, buildAction());
        }
        return rootView;
    }


    protected void bindViews() {
        newProgressBar = (ProgressBar) rootView.findViewById(R.id.movie_list_new_pb);
        bottomProgressBar = (ProgressBar) rootView.findViewById(R.id.movie_list_bottom_pb);
        FilePageCache cache;
        // Genre lists and every other non-serial list get a cache and loader keyed by all three
        // ids and both flags. The else branch covers episode lists, which use a separate cache
        // class keyed by the serial id alone.
        if (genreId != 0) {
            loader = MovieListLoader.getInstance(categoryId, groupId, genreId, inPurchaseList, inWishList);
            cache = MovieListCache.getInstance(categoryId, groupId, genreId, inPurchaseList, inWishList);
            cache.setDataSource(loader);
        } else if (serialId == -1) {
            cache = MovieListCache.getInstance(categoryId, groupId, genreId, inPurchaseList, inWishList);
            loader = MovieListLoader.getInstance(categoryId, groupId, genreId, inPurchaseList, inWishList);
            cache.setDataSource(loader);
        } else {
            serialLoader = SerialMovieListLoader.getInstance(serialId);
            serialLoader.setSerialId(serialId);
            cache = com.minedor.tvnet.activity.movielist.cache.MovieListCache.getInstance(serialId);
            cache.setDataSource(serialLoader);
        }

        // Purchased and wish lists drop their cached pages on every bind, so they are always
        // fetched again.
        if (inPurchaseList || inWishList) {
            cache.clear();
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.movie_list_gv);
        noContentText = (TextView) rootView.findViewById(R.id.movie_list_no_content_tv);
        // Search clears the shared cache before setting the query, so earlier results of that
        // cache are not shown. An episode list has no loader and skips this step.
        if (!TextUtils.isEmpty(searchKey) && loader != null) {
            cache.clear();
            loader.setSearchKey(searchKey);
        }
        // Category 2 grids list serials, so each row is labelled as a serial; a serial's episode
        // list is not.
        boolean serialMode = categoryId == 2 && serialId == -1;
        adapter = new MovieListAdapter(cache, this, serialMode);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getContext()));
        // Three vertical columns. The scroll listener reads positions and counts from this
        // manager.
        layoutManager = new RtlGridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setOnLoadCompleteListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        // If size throws, the count stays 0 and the list reloads as if empty. A non-empty cache,
        // as after rotation or a return to the same list, is shown at once without a fetch.
        int cacheSize = 0;
        try {
            cacheSize = cache.size();
        } catch (Exception ignored) {
        }

        if (cacheSize == 0) {
            adapter.reloadWithView(newProgressBar);
        } else {
            updateEmptyState(adapter);
        }
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.orange);
    }

    /**
     * Asks for the next page once the last visible item reaches the end of the adapter and the
     * loader reports more items, or a total of 0. Example: 60 items loaded, first visible 48, 12
     * on screen, total 150 gives 48 + 12 >= 60 and 60 < 150, so loadMore runs.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Before bindViews has run, or with neither loader set, scrolling does nothing.
            if (layoutManager == null || adapter == null || (loader == null && serialLoader == null)) {
                return;
            }
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = layoutManager.getChildCount();

            if (totalItemCount == 0) {
                return;
            }

            // Non-serial lists read the total from loader and episode lists from serialLoader. In
            // both cases, a failing total lookup still calls loadMore.
            if (serialId == -1) {
                try {
                    if ((firstVisibleItem + visibleItemCount >= totalItemCount) &&
                            (adapter.getItemCount() < loader.getTotal()  ||
                                    loader.getTotal() == 0)) {
                        adapter.loadMore(bottomProgressBar);
                    }
                } catch (Exception e) {
                    adapter.loadMore(bottomProgressBar);
                }
            } else {
                try {
                    if ((firstVisibleItem + visibleItemCount >= totalItemCount) &&
                            (adapter.getItemCount() < serialLoader.getTotal() ||
                                    serialLoader.getTotal() == 0)) {
                        adapter.loadMore(bottomProgressBar);
                    }
                } catch (Exception e) {
                    adapter.loadMore(bottomProgressBar);
                }
            }
        }
    };


    private void readArguments() {
        Bundle bundle = getArguments();
        String listName;
        // The query is copied only when present, so searchKey otherwise stays null.
        if (bundle.getString(EXTRA_SEARCH_KEY) != null) {
            searchKey = bundle.getString(MovieListFragment.EXTRA_SEARCH_KEY);
        }
        // The -1 default tests whether the genre key is present, so genre 0 still passes, as it
        // does for category deep links.
        if (bundle.getInt(EXTRA_GENRE_ID, -1) != -1) {
            genreId = bundle.getInt(MovieListFragment.EXTRA_GENRE_ID, 0);

            categoryId = bundle.getInt(MovieListFragment.EXTRA_CATEGORY_ID, 0);

            groupId = bundle.getInt(MovieListFragment.EXTRA_GROUP_ID, 0);
            listName = bundle.getString(EXTRA_CATEGORY_NAME);
            // Only genre lists in category 1, group 0 and top-level category lists get an index
            // entry. The name goes into the URL path encoded.
            if (groupId == 0 && categoryId == 1 && genreId != 0) {
                // Example: genre 12 named Top Drama gives a URL whose path ends
                // genre/12/Top%20Drama, the shape that MovieListActivity parses back as a genre
                // deep link.
                thing = new Thing.Builder()
                        .setName(listName)
                        .setUrl(Uri.parse("http://streaming.example/genre/" + genreId + "/" + Uri.encode(listName)))
                        .build();
            } else if (groupId == 0 && genreId == 0 && categoryId != 0) {
                thing = new Thing.Builder()
                        .setName(listName)
                        .setUrl(Uri.parse("http://streaming.example/category/" + categoryId + "/" + Uri.encode(listName)))
                        .build();
            }
        }
        // The flags only switch on; a false argument leaves the field at its initial false.
        if (bundle.getBoolean("PURCHASE_LIST_TAG", false)) {
            inPurchaseList = bundle.getBoolean("PURCHASE_LIST_TAG");
            trackEvent("Movie List", "Purchase List", String.valueOf(genreId));

        }
        if (bundle.getBoolean("WISH_LIST_TAG", false)) {
            trackEvent("Movie List", "Wish List", String.valueOf(genreId));
            inWishList = bundle.getBoolean("WISH_LIST_TAG");
        }
        // Both keys must be present with values other than -1. This check runs after the genre
        // branch, so it can overwrite categoryId.
        if (bundle.getInt(EXTRA_CATEGORY_ID, -1) != -1 && bundle.getInt(EXTRA_SERIAL_ID, -1) != -1) {

            categoryId = bundle.getInt(EXTRA_CATEGORY_ID, -1);

            serialId = bundle.getInt(EXTRA_SERIAL_ID, -1);
            listName = bundle.getString(EXTRA_CATEGORY_NAME);

            // Series indexing needs a name, so a series deep link without a name segment gets no
            // index entry.
            if (groupId == 0 && genreId == 0 && serialId != 0 && !TextUtils.isEmpty(listName)) {
                thing = new Thing.Builder()
                        .setName(listName)
                        .setUrl(Uri.parse("http://streaming.example/series/" + serialId + "/" + Uri.encode(listName)))
                        .build();
            }
        }

        // Each non-zero id is logged as its own event, then category and group are logged
        // together, for example "1 0" for category 1, group 0.
        if (categoryId != 0) {
            trackEvent("Movie List", "Category", String.valueOf(categoryId));
        }
        if (groupId != 0) {
            trackEvent("Movie List", "Group", String.valueOf(groupId));
        }
        if (genreId != 0) {
            trackEvent("Movie List", "Genre", String.valueOf(genreId));
        }
        trackEvent("Movie List", "Category Group", String.valueOf(categoryId) + " " + groupId);

    }

    @Override
    public void onError(Exception e) {
        showError(CLASS_NAME, e);
    }

    /**
     * Runs after every load and when a cached list is bound. INVISIBLE keeps the grid's space
     * while the empty text shows.
     */
    protected void updateEmptyState(RecyclerView.Adapter adapter) {
        if (adapter.getItemCount() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noContentText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            noContentText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding the views picks up the layout for the new configuration. bindViews gets the
        // same keyed cache back, so loaded pages reappear without a fetch.
        reinflate(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    private void reinflate(LayoutInflater inflater, ViewGroup container) {
        // Old views are removed before the new layout is inflated and attached to the same
        // container.
        container.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.movie_list_fragment, container, true);
        bindViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching the listener keeps load results from updating the views while stopped;
        // onResume attaches it again.
        if (adapter != null) {
            adapter.setOnLoadCompleteListener(null);
        }
        if (client != null && thing != null) {
            // A VerifyError thrown while ending the action or disconnecting is caught and ignored.
            try {
                AppIndex.AppIndexApi.end(client, buildAction());
                client.disconnect();
            } catch (VerifyError ignored) {
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setOnLoadCompleteListener(this);
        }
    }

    @Override
    public void onLoadComplete(RecyclerView.Adapter adapter, boolean success) {
        updateEmptyState(adapter);
    }

    @Override
    public void onItemClick(View view) {
        if (recyclerView != null) {
            int position = recyclerView.getChildAdapterPosition(view);

            MovieInfo movie = adapter.getMovie(position);

            // serial and package lists open their items directly, other lists decide by item type
            if ((categoryId == 2 || groupId == 5) && serialId == -1) {
                // In a category 2 grid each item is a serial, so its id opens that serial's
                // episode list. Example: item id 40 gives an intent with category 2 and serial 40,
                // which the activity turns into an episode-list fragment.
                if (categoryId == 2) {
                    startActivity(MovieListActivity.createCategoryIntent(getActivity(), movie.getTitle(), categoryId, movie.getId()));
                } else {
                    // Items in group 5 lists open as packages.
                    startActivity(PackageActivity.newIntent(getActivity(), movie));
                }
            } else if (movie.isMovie()) {
                startActivity(MovieInfoActivity.createIntent(getContext(), movie));
            } else if (movie.isPackage()) {
                startActivity(PackageActivity.newIntent(getActivity(), movie));
            } else if (movie.isSerial()) {
                // Category 2 is passed so the opened episode list matches the one reached from a
                // category 2 grid.
                startActivity(MovieListActivity.createCategoryIntent(getActivity(), movie.getTitle(), 2, movie.getId()));
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view) {
        // The dialog shows the item under the pressed view.
        MovieInfoDialog dialog = new MovieInfoDialog(getActivity(), adapter.getMovie(recyclerView.getChildAdapterPosition(view)));
        dialog.show();
        return true;
    }

    @Override
    public void onRefresh() {
        // Swipes are ignored until bindViews has built the adapter.
        if (adapter != null) {
            adapter.reloadWithSwipe(swipeLayout);
        }
    }

    public Action buildAction() {
        // Returns null when no Thing was built; onCreateView and onStop call this only after
        // checking thing.
        return thing != null ? new Action.Builder(Action.TYPE_VIEW)
                .setObject(thing)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build() : null;
    }

}
