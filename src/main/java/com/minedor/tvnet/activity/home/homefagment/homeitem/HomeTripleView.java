/*
 * Shows a horizontal list of movies for one category, group and genre filter. setFilter stores the
 * filter and posts the load, so the list is built on a later main-thread pass. loadMovies links a
 * MovieListCache to a MovieListLoader for that filter and builds a new MovieListAdapter.
 * showProgress posts after that load, so it finds the adapter. Taps open the screen that matches
 * the item type, and long presses show a MovieInfoDialog.
 */
package com.minedor.tvnet.activity.home.homefagment.homeitem;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.home.MovieListAdapter;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoDialog;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.movielist.MovieListCache;
import com.minedor.tvnet.activity.movielist.MovieListLoader;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.util.ItemSpacingDecoration;

public class HomeTripleView extends RelativeLayout implements LoadableRecyclerAdapter.OnItemClickListener,
        LoadableRecyclerAdapter.OnItemLongClickListener {

    /**
     * These three ids are set together by setFilter and read only when loadMovies runs.
     */
    private int categoryId;
    private int groupId;
    private int genreId;

    private RecyclerView recyclerView;
    /**
     * Null until the first posted load runs; showProgress and the click handlers need it.
     */
    private MovieListAdapter adapter;

    public HomeTripleView(Context context) {
        super(context);
        init(context);
    }

    public HomeTripleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeTripleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeTripleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.home_triple_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.home_recycler_view);

    }

    private void scheduleLoad() {
        // Posting delays the load until after the current pass. The list height is set to
        // MATCH_PARENT before the adapter is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) recyclerView.getLayoutParams();
                layoutParams.height = LayoutParams.MATCH_PARENT;
                recyclerView.setLayoutParams(layoutParams);
                loadMovies();
            }
        });
    }

    /**
     * The ItemSpacingDecoration is added on the first call only, so calling setFilter again keeps
     * the item spacing.
     */
    private void loadMovies() {
        // The cache and the loader are obtained with the same filter and flags, and the cache is
        // given the loader as its data source before the adapter reads from it.
        MovieListCache cache = MovieListCache.getInstance(categoryId, groupId, genreId, false, false);
        cache.setDataSource(MovieListLoader.getInstance(categoryId, groupId, genreId, false, false));
        adapter = new MovieListAdapter(cache, null);
        recyclerView.setHasFixedSize(true);
        if (recyclerView.getAdapter() == null)
            recyclerView.addItemDecoration(new ItemSpacingDecoration(getContext()));
        // Horizontal with reverseLayout set to true, so the first movie sits at the end edge and
        // the list scrolls the other way.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The listeners go on each new adapter, since every load replaces the adapter.
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    public void setFilter(int categoryId, int groupId, int genreId){
        this.categoryId = categoryId;
        this.groupId = groupId;
        this.genreId = genreId;
        scheduleLoad();
    }

    public void showProgress(){
        // Posted after the load scheduled by setFilter, so the adapter exists when it runs.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.reloadWithView(findViewById(R.id.home_triple_pb));
            }
        });
    }

    /**
     * Changes only the list's visibility, not the whole view's.
     */
    public void setListVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    @Override
    public void onItemClick(View v) {
        // Maps the tapped child back to its adapter position. The types are checked as movie,
        // package, then serial; an item matching none of them does nothing.
        int position = recyclerView.getChildAdapterPosition(v);
        MovieInfo movieInfo = adapter.getMovie(position);
        if(movieInfo.isMovie()){
            getContext().startActivity(MovieInfoActivity.createIntent(getContext(), movieInfo));
        }else if(movieInfo.isPackage()){
            getContext().startActivity(PackageActivity.newIntent(getContext(), movieInfo));
        } else if(movieInfo.isSerial()){
            getContext().startActivity(MovieListActivity.createCategoryIntent(getContext(), movieInfo.getTitle(), 2, movieInfo.getId()));
        }
    }

    @Override
    public boolean onItemLongClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        MovieInfoDialog movieInfoDialog = new MovieInfoDialog(getContext(), adapter.getMovie(position));
        movieInfoDialog.show();
        // Returning true marks the long click as handled.
        return true;
    }

}
