/*
 * Shows one tab of search results as a three-column right-to-left grid that loads more pages on
 * scroll. The type code and query come from the arguments. The fragment gives the shared per-type
 * SearchDataSource the keyword and lets the adapter read pages through the shared
 * SearchQueryLoader. Because every fragment of the same type uses these two objects, creation and
 * resume compare the loader's query with this fragment's and reset both when they differ. Load
 * results switch between the grid and an empty message, and taps open the matching detail screen.
 */
package com.minedor.tvnet.activity.search.result;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.dalvenor.framework.components.ui.recyclerview.RtlGridLayoutManager;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.home.MovieListAdapter;
import com.minedor.tvnet.activity.master.BaseFragment;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.person.Person;
import com.minedor.tvnet.activity.person.PersonAdapter;
import com.minedor.tvnet.activity.person.PersonInfoActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.util.ItemSpacingDecoration;

public class SearchResultFragment extends BaseFragment implements LoadableRecyclerAdapter.OnLoadCompleteListener,
        LoadableRecyclerAdapter.OnItemClickListener, ErrorListener {
    private static final String TAG = SearchResultFragment.class.getName();
    private View emptyView;
    private LoadableRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar bottomProgress, loadProgress;
    private RtlGridLayoutManager layoutManager;
    private SearchDataSource dataSource;
    private String query;
    private SearchQueryLoader queryLoader;

    /**
     * Requests the next page once the last laid-out item is visible. With 30 items, the first
     * visible at 24 and 6 children on screen, 24 + 6 reaches 30, so a page loads if the adapter
     * holds fewer than the reported total.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            if (layoutManager != null && adapter != null && dataSource != null) {
                int totalItem = layoutManager.getItemCount();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                if (totalItem != 0 && (firstVisiblePosition + visibleItemCount) >= totalItem) {
                    try {
                        // A total of 0 means none has been reported yet or the last request
                        // failed, so loading is still tried; if the check itself throws, the load
                        // is attempted anyway.
                        if (adapter.getItemCount() < dataSource.getCount() || dataSource.getCount() == 0) {
                            adapter.loadMore(bottomProgress);
                        }
                    } catch (Exception e) {
                        adapter.loadMore(bottomProgress);
                    }
                }
            }
        }
    };

    /**
     * The values go in with putSerializable and come back with getString and getInt, which works
     * because they are a String and a boxed Integer.
     */
    public static SearchResultFragment newInstance(String searchKey, int searchType) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SEARCH_KEY_TAB", searchKey);
        bundle.putSerializable("SEARCH_RESULT_TYPE", searchType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        //inflate the layout
        View view = inflater.inflate(R.layout.search_result_fragment, parent, false);

        //initialize views
        recyclerView = (RecyclerView) view.findViewById(R.id.search_rv);
        bottomProgress = (ProgressBar) view.findViewById(R.id.search_bottom_pb);
        loadProgress = (ProgressBar) view.findViewById(R.id.search_load_pb);
        emptyView = view.findViewById(R.id.search_no_content_tv);

        //get the search type and keyword from bundle
        query = getArguments().getString("SEARCH_KEY_TAB");
        int searchType = getArguments().getInt("SEARCH_RESULT_TYPE");

        //the searchQueryLoader knows the searchKey of the search, so we should feed the
        //DataSource with the search key
        dataSource = SearchDataSource.getInstance(searchType);
        queryLoader = SearchQueryLoader.getInstance(searchType);
        // The keyword is set before the query because setQuery clears the cache, whose next load
        // must use the new keyword.
        if (!query.equalsIgnoreCase(queryLoader.getQuery())) {
            dataSource.setKeyword(query);
            queryLoader.setQuery(query);
        }
        // Points the shared loader at the same per-type data source that just received the
        // keyword.
        queryLoader.setDataSource(SearchDataSource.getInstance(searchType));

        switch (searchType) {

            case 4:
            case 8:
            case 16:
                // Movie, package and serial tabs share one adapter class, told only whether the
                // items are serials; the person tab gets its own adapter.
                boolean isSeries = (searchType == 16);
                adapter = new MovieListAdapter(queryLoader, this, isSeries);
                break;
            case 32:
                adapter = new PersonAdapter(queryLoader, this);
                break;
        }

        adapter.setOnItemClickListener(this);
        adapter.setOnLoadCompleteListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getContext()));

        layoutManager = new RtlGridLayoutManager(getContext(), 3, RtlGridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // Starts the first load with the centre progress bar; later pages use the bottom bar
        // through the scroll listener.
        adapter.reloadWithView(loadProgress);

        return view;
    }


    @Override
    protected String getScreenName() {
        return "search";
    }


    @Override
    public void onError(Exception e) {
       showError(TAG, e);
    }


    /**
     * Another fragment of the same type may have changed the shared query while this one was
     * paused, for example after a new search replaced the tabs. In that case the query and keyword
     * are restored and the grid reloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (queryLoader != null && query != null) {
            if (!query.equalsIgnoreCase(queryLoader.getQuery())) {
                queryLoader.setQuery(query);
                dataSource.setKeyword(query);
                adapter.reloadWithView(loadProgress);
            }
        }

    }


    @Override
    public void onItemClick(View view) {
        // The tapped view's adapter position gives the item. Movie, package and serial entries are
        // told apart by MovieInfo's own flags, not by the tab type.
        Object object = adapter.getItem(recyclerView.getChildAdapterPosition(view));

        if (object instanceof MovieInfo) {
            if (((MovieInfo) object).isMovie()) {
                getActivity().startActivity(MovieInfoActivity.createIntent(
                        getContext(),
                        ((MovieInfo) object)));
            } else if (((MovieInfo) object).isPackage()) {
                getActivity().startActivity(PackageActivity.newIntent(
                        getContext(),
                        ((MovieInfo) object)));
            } else if (((MovieInfo) object).isSerial()) {
                startActivity(MovieListActivity.createCategoryIntent(getActivity(),
                        ((MovieInfo) object).getTitle(),
                        2,
                        ((MovieInfo) object).getId()));
            }
        } else if (object instanceof Person) {

            getActivity().startActivity(
                    PersonInfoActivity.createIntent(
                            getContext(),
                           ((Person) object)));
        }
    }


    /**
     * Only the item count decides what is shown, whether or not the load succeeded, so a failed
     * first load shows the empty message. INVISIBLE keeps each view's space in the layout.
     */
    @Override
    public void onLoadComplete(RecyclerView.Adapter adapter, boolean success) {
        if (adapter.getItemCount() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
