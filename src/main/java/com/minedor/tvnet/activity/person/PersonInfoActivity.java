/*
 * Shows one person's details and a three-column grid of their films. The Person arrives as a
 * serializable Intent extra built by createIntent; onCreate reads it, finds the views, binds name,
 * description and avatar, sets up the film list, then logs a content view. The grid reads from the
 * per-person PersonCache fed by the per-person PersonFilmLoader, and loads more pages as the user
 * scrolls to the end. Taps open the avatar full screen or a film, package or serial screen
 * depending on the item, and a long press shows a details dialog.
 */
package com.minedor.tvnet.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.dalvenor.framework.components.ui.recyclerview.RtlGridLayoutManager;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.home.MovieListAdapter;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.activity.movieinfo.FullScreenImageActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoDialog;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.components.ScreenUtils;
import com.minedor.tvnet.util.ItemSpacingDecoration;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener
        , LoadableRecyclerAdapter.OnLoadCompleteListener, LoadableRecyclerAdapter.OnItemClickListener, LoadableRecyclerAdapter.OnItemLongClickListener, ErrorListener {

    /**
     * Extra key shared by createIntent and readPersonExtra.
     */
    private static final String personTag = "person_tag";
    private static final String TAG = PersonInfoActivity.class.getName();


    public static Intent createIntent(Context context, Person person) {
        return new Intent(context, PersonInfoActivity.class).putExtra(personTag, person);
    }

    private Person person;

    private ImageView avatarView;
    private TextView nameView, descriptionView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private MovieListAdapter adapter;
    private PersonCache personCache;
    private PersonFilmLoader filmLoader;
    private RtlGridLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info_activity);

        // Must run first, since every step below reads person.
        readPersonExtra();

        // Views must exist before bindPersonDetails, which fills them and starts the film list.
        findViews();

        bindPersonDetails();
        trackContentView();
    }

    private void trackContentView() {
        Answers.getInstance().logContentView(
                new ContentViewEvent()
                        .putContentType("Person")
                        .putContentId(String.valueOf(person.getId()))
                        .putContentName(person.getName())
        );
    }

    private void bindPersonDetails() {
        nameView.setText(person.getName());

        // A null or empty description hides the view instead of leaving a blank space.
        if (TextUtils.isEmpty(person.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(person.getDescription());
        }

        if (!TextUtils.isEmpty(person.getImageName())) {
            // The avatar is given the grid cell width, and the image is requested at that same
            // width.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
            params.width = ScreenUtils.getGridItemWidth();

            PausableImageLoader.getInstance().displayImage(person.getImageUrlForWidth(ScreenUtils.getGridItemWidth()), avatarView);
        } else {
            avatarView.setImageResource(R.drawable.avatar);
        }

        setupFilmList();
    }

    /**
     * The person cache and film loader are shared per person, so the cache is cleared and the
     * loader pointed at this person before the adapter reads from them.
     */
    private void setupFilmList() {
        personCache = PersonCache.getInstance(person.getId());
        personCache.clear();

        filmLoader = PersonFilmLoader.getInstance(person.getId());
        filmLoader.setPersonId(person.getId());
        personCache.setDataSource(filmLoader);

        adapter = new MovieListAdapter(personCache, this);
        adapter.setOnLoadCompleteListener(this);

        recyclerView.setHasFixedSize(true);
        layoutManager = new RtlGridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        // This listener asks for every page after the first as the user scrolls.
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        // Starts the first page load, passing the progress bar to the adapter.
        loadFilmPage();
    }


    private void loadFilmPage() {
        // adapter is null only before setupFilmList has run, so it is built here on demand.
        if (adapter == null) {
            setupFilmList();
        }
        adapter.reloadWithView(progressBar);
    }

    /**
     * When the last item is in view, asks for another page while fewer items are shown than the
     * loader's total. A total of 0 also asks for one, since the loader resets it to 0 at the start of
     * each page request.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Scroll events can come before setupFilmList creates these, so nothing happens until
            // all three exist.
            if (layoutManager != null && adapter != null && filmLoader != null) {
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();

                // An empty list has nothing to page past, so this stops a load before the first
                // page arrives.
                if (totalItemCount == 0) {
                    return;
                }

                // For example, with 60 items, first visible position 51 and 9 visible cells, 51 +
                // 9 = 60 reaches the end and a load may start.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    try {
                        // For example, 60 shown out of a total of 130 asks for more, while 130 out
                        // of 130 does not.
                        if (adapter.getItemCount() < filmLoader.getTotalCount()
                                || filmLoader.getTotalCount() == 0) {
                            adapter.loadMore();
                        }
                    } catch (Exception e) {
                        // Any failure while comparing counts still asks for the next page.
                        adapter.loadMore();
                    }
                }
            }

        }
    };

    private void findViews() {
        nameView = (TextView) findViewById(R.id.person_name_tv);
        descriptionView = (TextView) findViewById(R.id.person_description_tv);
        avatarView = (ImageView) findViewById(R.id.person_avatar_iv);
        avatarView.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.person_pb);
        recyclerView = (RecyclerView) findViewById(R.id.person_gv);
    }

    private void readPersonExtra() {
        if (!getIntent().hasExtra(personTag)) {
            // Without the extra there is no person to show, so the activity fails at once instead
            // of meeting a null person later.
            throw new IllegalArgumentException("invalid person activity started");
        }
        // Cast back from the Serializable that createIntent stored.
        person = (Person) getIntent().getExtras().getSerializable(personTag);
    }

    @Override
    protected String getScreenName() {
        return "PersonInfoActivity";
    }

    @Override
    public void onError(Exception e) {
        handleError(TAG, e);
        // Hides the loading state after the error is reported, so it does not stay up after a
        // failed load.
        hideLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter exists once onCreate has built the list; listeners are set again here, and an
        // empty shared cache, for example one cleared by another screen for the same person,
        // triggers a fresh load.
        if (adapter != null) {
            adapter.setErrorListener(this);
            adapter.setOnLoadCompleteListener(this);

            if (personCache.size() == 0) {
                adapter.reloadWithView(progressBar);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_avatar_iv:
                // Opens the plain image URL rather than the width-limited one used for the avatar.
                startActivity(FullScreenImageActivity.getStartIntent(this, person.getImageUrl()));
                break;
        }
    }

    @Override
    public void onLoadComplete(RecyclerView.Adapter adapter, boolean success) {
        // The grid is made visible on completion whether or not the load succeeded.
        recyclerView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public void restoreErrorListener() {
        // errorListener comes from the base activity; onResume sets this activity back as the
        // listener.
        adapter.setErrorListener(errorListener);
    }

    @Override
    public void onItemClick(View view) {
        // The clicked cell's adapter position picks the film; an item that is none of movie,
        // package or serial opens nothing.
        MovieInfo selected = adapter.getMovie(recyclerView.getChildAdapterPosition(view));
        if (selected.isMovie()) {
            startActivity(MovieInfoActivity.createIntent(this, selected));
        } else if (selected.isPackage()) {
            startActivity(PackageActivity.newIntent(this, selected));
        } else if (selected.isSerial()){
            // A serial opens a category list built from its title and id.
            startActivity(MovieListActivity.createCategoryIntent(this,
                    selected.getTitle(), 2, selected.getId()));
        }
    }

    @Override
    public boolean onItemLongClick(View view) {
        MovieInfo selected = adapter.getMovie(recyclerView.getChildAdapterPosition(view));
        MovieInfoDialog dialog = new MovieInfoDialog(this, selected);
        dialog.show();
        // Returning true marks the long press as handled.
        return true;
    }
}
