/*
 * Shows the user's notifications in a paged list and opens the target of a tapped one. The shared
 * NotificationCache gets the shared NotificationLoader as its data source and is cleared on every
 * create and new intent, and the NotificationAdapter reads pages from it. This activity is both
 * the adapter's error listener and its load listener. Scrolling to the bottom asks the adapter for
 * another page while the loader's total says more exist, and each finished load switches between
 * the list and the empty message.
 */
package com.minedor.tvnet.activity.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.list.adapter.OnLoadListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;

public class NotificationActivity extends BaseActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        OnLoadListener, ErrorListener {

    private static final String TAG = NotificationActivity.class.getName();

    /**
     * Both cache and loader are process-wide singletons, so their contents and total outlive this
     * activity.
     */
    NotificationCache cache = NotificationCache.getInstance();
    private ProgressBar progressBar;
    private ProgressBar bottomProgressBar;
    private ListView listView;
    private NotificationAdapter adapter;
    private NotificationLoader loader = NotificationLoader.getInstance();

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.notification_activity);
        this.bottomProgressBar = (ProgressBar) findViewById(R.id.notification_bottom_pb);
        listView = (ListView) findViewById(R.id.notification_lv);
        cache.setDataSource(loader);

        cache.clear();
        this.adapter = new NotificationAdapter(cache, this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        progressBar = (ProgressBar) findViewById(R.id.notification_pb);
        // With nothing cached, the full-screen bar shows during the first load; otherwise it is
        // hidden straight away.
        if (cache.size() == 0) {
            adapter.reloadWithBar(progressBar);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        adapter.setLoadListener(this);
    }

    @Override
    public void onError(Exception e) {
        // Errors go to the base class handler; the loading indicators are hidden either way.
        handleError(TAG, e);
        hideLoading();
    }

    @Override
    public void onLoadComplete(Adapter adapter, boolean success) {
        // Uses the count of the adapter passed in, so an empty result replaces the list with the
        // empty message.
        if (adapter.getCount() == 0) {
            findViewById(R.id.notification_empty_tv).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.notification_empty_tv).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        hideLoading();
    }

    @Override
    public void refresh() {
        NotificationActivity.this.adapter.reloadWithBar(progressBar);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this activity, so the cached pages are dropped and the list is
        // loaded again.
        cache.clear();
        adapter.reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cache != null) {
            // The load listener is removed while stopped and set again in onResume, so load
            // results are not reported to a stopped screen.
            adapter.setLoadListener(null);
        }
    }
    @Override
    protected String getScreenName() {
        return "Notificatio";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cache != null) {
            adapter.setLoadListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        NotificationItem item = (NotificationItem) parent.getAdapter().getItem(position);
        if (item != null) {
            // Type 2 content is opened as a URI. The other types carry a numeric id in content;
            // content that is not a number, such as a plain message, opens nothing.
            if (item.getType() != 2) {
                // For example, type 3 with content "42" opens movie 42, while content "abc" is
                // skipped. A digit string too large for an int makes parseInt throw
                // NumberFormatException.
                if (!TextUtils.isEmpty(item.getContent()) && TextUtils.isDigitsOnly(item.getContent())) {
                    MovieInfo movieInfo = new MovieInfo(Integer.parseInt(item.getContent()));
                    Intent intent;
                    switch (item.getType()) {
                        case 3:
                            intent = MovieInfoActivity.createIntent(this, movieInfo);
                            break;
                        case 4:
                            intent = MovieListActivity.createCategoryIntent(
                                    this,
                                    "",
                                    2,
                                    Integer.parseInt(item.getContent()));
                            break;
                        case 5:
                            intent = PackageActivity.newIntent(this, movieInfo);
                            break;
                        // Any other type with numeric content opens nothing.
                        default:
                            intent = null;
                            break;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            } else if (!TextUtils.isEmpty(item.getContent())) {
                // The URI is handed to whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(item.getContent()));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        try {
            // Fires when the last visible row reaches the end, for example first 50 plus 10
            // visible against 60 rows. More is requested while the adapter holds fewer rows than
            // the loader's total, or when that total is 0 because nothing has loaded yet or the
            // server reported none.
            if (totalItemCount != 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                if (adapter.getCount() < loader.getTotal()
                        || loader.getTotal() == 0) {
                    adapter.loadMore(bottomProgressBar);
                }
            }
        } catch (Exception e) {
            // Any exception during the check still asks for the next page.
            adapter.loadMore(bottomProgressBar);
        }

    }

}
