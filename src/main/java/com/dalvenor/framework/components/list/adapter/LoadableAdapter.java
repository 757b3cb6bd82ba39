/*
 * Backs an Android list with a PageCache and fills it on AsyncTasks. loadMore asks the cache for
 * the item just past the shown count, while the reload methods refresh the whole cache. Each task
 * shows the given progress dialog or bar in onPreExecute and does the cache I/O in doInBackground.
 * Then, on the UI thread, it publishes the new size, notifies the list, hides the indicators and
 * reports to the error and load listeners. getCount reads only the stored count, so the list
 * changes size when a task finishes or notifyDataSetChanged re-reads the cache.
 */
package com.dalvenor.framework.components.list.adapter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.cache.BasePageCache;
import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.listener.ErrorListener;

import java.io.IOException;

public abstract class LoadableAdapter<T> extends BaseAdapter {

    private static final String TAG = LoadableAdapter.class.getName();
    /**
     * Consulted by each load-more pass when set. While it is null, a pass that reaches the cache
     * without throwing counts as successful.
     */
    private LoadCallback callback;
    /**
     * Keeps load-more passes one at a time: a loadMore made while a pass is pending returns at
     * once.
     */
    private boolean loading = false;
    /**
     * Row count reported to the list. It starts from the cache's size and is updated when a task
     * finishes.
     */
    private int count = 0;
    private PageCache<T> source;
    private ErrorListener errorListener;
    /**
     * Holds the most recent reload task; each reload overwrites it.
     */
    private AsyncTask task;

    private OnLoadListener listener;

    /**
     * Reads the cache size at once so the list starts with what is already cached. If size throws,
     * count stays 0 and the exception is only logged.
     */
    public LoadableAdapter(PageCache<T> source, ErrorListener errorListener) {
        this.source = source;
        this.errorListener = errorListener;
        try {
            this.count = source.size();
        } catch (Exception e) {
            android.util.Log.i(TAG, e.toString());
        }
    }

    private void loadMoreAsync(final ProgressDialog pd, final ProgressBar bar) {
        // The check and the set happen under one lock, so two quick calls cannot both start a
        // pass.
        synchronized (this) {
            if (loading) {
                return;
            } else {
                loading = true;
            }
        }
        AsyncTask task = new AsyncTask() {

            // The new size is staged here and copied into count only on the UI thread, together
            // with the notification, as in LoadablePagerAdapter.
            int newCount = count;

            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    // Asking for the item at index count, one past the last shown row, is what
                    // makes the cache load more; the item itself is unused. With 20 rows shown, it
                    // requests item 20.
                    source.getItem(count);
                    newCount = source.size();
                    // performLoad's Boolean decides whether the new size is published; false
                    // leaves the rows unchanged.
                    if (callback != null)
                        return callback.performLoad();
                    else
                        return true;
                } catch (Exception e) {
                    android.util.Log.i(TAG, e.toString());
                    // The exception is returned rather than a Boolean, so onPostExecute skips the
                    // update. Load-more does not pass it to errorListener.
                    return e;
                }
            }

            @Override
            protected void onPreExecute() {
                // Only one indicator is shown: the dialog if given, otherwise the bar.
                if (pd != null) {
                    pd.show();
                } else if (bar != null) {
                    bar.setVisibility(View.VISIBLE);
                }
                if (callback != null) {
                    callback.onPreLoad();
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // Only a true result publishes newCount; false, null or an exception keeps the old
                // rows.
                if (o instanceof Boolean && (Boolean) o) {
                    count = newCount;
                    notifyDataSetChanged();
                }
                if (pd != null) {
                    pd.dismiss();
                } else if (bar != null) {

                    bar.setVisibility(View.GONE);
                }
                if (callback != null) {
                    callback.onPostLoad();
                }
                // Cleared last, after the indicator and callback are done, which lets the next
                // loadMore start.
                loading = false;
            }
        };
        // On API 11 and later the thread pool lets this pass run alongside a reload instead of
        // queueing behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Shows pb while the next page loads; null shows nothing.
     */
    public void loadMore(ProgressBar pb) {
        loadMoreAsync(null, pb);
    }

    @Override
    public int getCount() {
        return count;
    }

    public void reload() {
        reloadAsync(null, null, null);
    }

    public void reloadWithBar(ProgressBar pb) {
        reloadAsync(null, pb, null);
    }

    public void reloadWithSwipe(SwipeRefreshLayout layout) {
        reloadAsync(null, null, layout);
    }

    /**
     * Not guarded by the loading flag, so a reload can overlap a load-more pass or another reload.
     */
    private void reloadAsync(final ProgressDialog pd, final ProgressBar bar, final SwipeRefreshLayout swipeLayout) {
        task = new AsyncTask<Object, Integer, Object>() {

            // Staged like the load-more's new size, so count changes only with a notification.
            int newCount = count;

            @Override
            protected void onPreExecute() {
                if (pd != null) {
                    pd.show();
                } else if (bar != null) {
                    bar.setVisibility(View.VISIBLE);
                }
                // Subclass hook, run on the UI thread before the refresh starts.
                onLoadStart();
            }

            @Override
            protected Object doInBackground(Object... arg0) {
                try {
                    // refresh's Boolean becomes the result. The finally block still reads the new
                    // size whether refresh returns or throws.
                    return source.refresh();

                } catch (Exception e) {
                    return e;
                } finally {
                    try {

                        newCount = source.size();

                    } catch (Exception e) {
                        // If size throws, this return replaces whatever the try produced, so
                        // onPostExecute sees the size exception instead.
                        return e;
                    }
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                boolean success = false;
                // Outcomes: an exception goes to errorListener as is, and false becomes an
                // IOException. Only true is success; null or any other value fails without a
                // report.
                if (result instanceof Exception) {
                    if (errorListener != null) {
                        errorListener.onError((Exception) result);
                    }
                } else if (result instanceof Boolean && !(Boolean) result) {
                    if (errorListener != null) {
                        errorListener.onError(new IOException("Can not fetch data"));
                    }
                } else if (result instanceof Boolean && (Boolean) result) {
                    success = true;
                }
                // A BasePageCache that still holds items is redrawn even after a failure. For
                // example, refresh returning false with 15 cached items still shows 15 rows. Other
                // caches update only on success.
                if (success || (source instanceof BasePageCache && newCount > 0)) {
                    count = newCount;
                    notifyDataSetChanged();
                }
                // Runs before the indicators are hidden.
                onLoadFinished();
                if (pd != null) {
                    pd.dismiss();
                }
                // Unlike onPreExecute, each indicator that was passed is hidden separately,
                // including the swipe spinner.
                if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }

                if (listener != null) {
                    listener.onLoadComplete(LoadableAdapter.this, success);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public PageCache<T> getDataSource() {
        return source;
    }

    protected void onLoadStart() {

    }

    protected void onLoadFinished() {

    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reads the cache size on every notification, so a count staged by a task is replaced
        // by the cache's current size. If size throws, the old count is kept without a log.
        if (source != null) {
            try {
                count = source.size();
            } catch (Exception e) {
            }
        }
        super.notifyDataSetChanged();
    }
}
