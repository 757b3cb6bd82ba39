/*
 * Backs a RecyclerView with a PageCache and loads it on AsyncTasks in the same shape as
 * LoadableAdapter. loadMore asks the cache for the item past the shown count, reload refreshes the
 * whole cache, and each task publishes the new count and notifies on the UI thread. An optional
 * LoadCallback wraps each load-more pass, and an OnLoadCompleteListener hears the outcome of
 * reloads. Click listeners are kept in protected fields for subclasses' view holders.
 * notifyDataSetChanged is not overridden here, so getItemCount returns exactly the count a
 * finished task published.
 */
package com.dalvenor.framework.components.list.adapter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvenor.framework.components.cache.BasePageCache;
import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.listener.ErrorListener;

import java.io.IOException;

public abstract class LoadableRecyclerAdapter<VH extends RecyclerView.ViewHolder, M> extends RecyclerView.Adapter<VH> {

    private static final String TAG = LoadableRecyclerAdapter.class.getName();

    /**
     * Protected so subclasses can attach them to item views. They may be null until set.
     */
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;
    private OnLoadCompleteListener loadListener;

    /**
     * Set through setLoadCallback. While it is null, any load-more pass that does not throw counts
     * as successful.
     */
    private LoadCallback callback;
    /**
     * True while a load-more pass is pending. Further loadMore calls return without starting
     * another pass.
     */
    private boolean loading = false;
    private int count = 0;
    private PageCache<M> source;
    private ErrorListener errorListener;

    /**
     * If size throws, count stays 0 and the exception is dropped without a log.
     */
    public LoadableRecyclerAdapter(PageCache<M> source, ErrorListener errorListener) {
        this.source = source;
        this.errorListener = errorListener;
        try {
            this.count = source.size();
        } catch (Exception e) {

        }
    }

    /**
     * Loads the next page with no indicator; a full refresh is reload, reloadWithView or
     * reloadWithSwipe.
     */
    public void loadMore() {
        loadMoreAsync(null, null);
    }

    /**
     * Any view can serve as the indicator; it is made visible during the pass and gone afterwards.
     */
    public void loadMore(View loadBar) {
        loadMoreAsync(null, loadBar);
    }

    private void loadMoreAsync(final ProgressDialog pd, final View loadBar) {
        // The check and the set are atomic, so only one of two racing callers starts a pass.
        synchronized (this) {
            if (loading) {
                return;
            } else {
                loading = true;
            }
        }
        AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {

            // The new size is staged here and copied into count only on the UI thread, together
            // with the notification, as in LoadablePagerAdapter.
            int newCount = count;

            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    // Requesting index count, one past the last shown item, makes the cache fetch
                    // more; the returned item is ignored. With 30 items shown, this asks for item
                    // 30.
                    source.getItem(count);
                    newCount = source.size();
                    // The callback's performLoad, run on this worker thread, decides whether the
                    // new size is published.
                    if (callback != null)
                        return callback.performLoad();
                    else
                        return true;
                } catch (Exception e) {
                    // Logged with its stack trace but not sent to errorListener; load-more
                    // failures stay silent to the UI.
                    android.util.Log.i(TAG, e.getMessage(), e);
                    return e;
                }
            }

            @Override
            protected void onPreExecute() {
                // Unlike the reload path, the dialog and the view are shown independently, so both
                // can be visible.
                if (pd != null) {
                    pd.show();
                }
                if (loadBar != null) {
                    loadBar.setVisibility(View.VISIBLE);
                }
                if (callback != null) {
                    callback.onPreLoad();
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // Only a true result publishes newCount; false, null or an exception leaves the
                // items as they were.
                if (o instanceof Boolean && (Boolean) o) {
                    count = newCount;
                    notifyDataSetChanged();
                }
                if (pd != null) {
                    pd.dismiss();
                }
                if (loadBar != null) {
                    loadBar.setVisibility(View.GONE);
                }
                if (callback != null) {
                    callback.onPostLoad();
                }
                // Reset after every UI step so the next loadMore is accepted.
                loading = false;
            }
        };
        // executeOnExecutor needs API 11; the thread pool lets a load-more run beside a reload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Not guarded by the loading flag, so it can overlap a load-more pass. It has no onLoadStart
     * hook, unlike LoadableAdapter.
     */
    private void reloadAsync(final ProgressDialog pd, final View progressBar, final SwipeRefreshLayout swipeLayout) {
        AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {

            // Staged like the load-more's new size, so count changes only with a notification.
            int newCount = count;

            @Override
            protected void onPreExecute() {
                if (pd != null) {
                    pd.show();
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Object doInBackground(Object... arg0) {
                try {
                    boolean result;
                    try {
                        result = source.refresh();
                    } finally {
                        // Read in finally so the new count follows the cache even when refresh
                        // throws.
                        newCount = source.size();
                    }
                    // refresh's own Boolean is the outcome; there is no loadData step, unlike the
                    // pager.
                    return result;
                } catch (Exception e) {
                    // If size threw in the finally, this is that exception rather than the refresh
                    // one.
                    android.util.Log.i(TAG, e.getMessage(), e);
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                boolean success = false;
                // An exception goes to errorListener as is, and false becomes an IOException. Only
                // true sets success; null fails silently.
                if (result instanceof Exception) {
                    if (errorListener != null) {
                        errorListener.onError((Exception) result);
                    }
                } else if (result instanceof Boolean && !(Boolean) result) {
                    if (errorListener != null) {
                        errorListener.onError(new IOException("can not fetch data"));
                    }
                } else if (result instanceof Boolean && (Boolean) result) {
                    success = true;
                }
                // A BasePageCache with items left after the reload is redrawn even on failure;
                // other caches change only on success.
                if (success || (source instanceof BasePageCache && newCount > 0)) {
                    count = newCount;
                    notifyDataSetChanged();
                }
                // Subclass hook, called before the indicators are hidden and the listener is told.
                onLoadFinished();
                if (pd != null) {
                    pd.dismiss();
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }

                // Receives success even when the rows were redrawn after a failed BasePageCache
                // reload.
                if (loadListener != null) {
                    loadListener.onLoadComplete(LoadableRecyclerAdapter.this, success);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Shows loadingView during the refresh and hides it afterwards.
     */
    public void reloadWithView(View loadingView) {
        reloadAsync(null, loadingView, null);
    }

    public void reload() {
        reloadAsync(null, null, null);
    }

    public void reloadWithSwipe(SwipeRefreshLayout swipeLayout) {
        reloadAsync(null, null, swipeLayout);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Empty by default; subclasses override it to react after each reload.
     */
    protected void onLoadFinished() {

    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Applies to later load-more passes; a pass already running keeps reading the field.
     */
    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }


    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.loadListener = listener;
    }

    public interface OnLoadCompleteListener {
        void onLoadComplete(RecyclerView.Adapter adapter, boolean success);
    }

    public PageCache<M> getDataSource() {
        return source;
    }

    /**
     * getItemCount keeps returning the old count until a load or reload publishes the new source's
     * size.
     */
    public void setDataSource(PageCache<M> source) {
        this.source = source;
    }

    /**
     * Returns null when the cache throws; the stack trace is printed, so callers must handle null
     * items.
     */
    public M getItem(int position) {
        M item = null;
        try {
            item = getDataSource().getItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View item);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View item);
    }

}
