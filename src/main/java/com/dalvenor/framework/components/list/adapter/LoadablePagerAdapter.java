/*
 * Feeds a FragmentStatePagerAdapter from a PageCache. The page count is read from the cache at
 * construction and after each reload, and getCount returns it. reloadAsync refreshes the cache on
 * an AsyncTask and calls the subclass's loadData only when the refresh reports true. On the UI
 * thread it shows and hides one indicator, calls the onLoadStart and onLoadFinished hooks, reports
 * failures to errorListener and passes success to the completion listener.
 */
package com.dalvenor.framework.components.list.adapter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.cache.BasePageCache;
import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.listener.ErrorListener;

import java.io.IOException;

public abstract class LoadablePagerAdapter<T> extends FragmentStatePagerAdapter {

    private static final String TAG = LoadablePagerAdapter.class.getName();

    private int count = 0;
    private PageCache<T> source;

    /**
     * May be null, in which case failures are not reported.
     */
    ErrorListener errorListener;

    /**
     * The latest reload task; each reload replaces it.
     */
    AsyncTask loadTask;

    OnLoadCompleteListener listener;

    public LoadablePagerAdapter(FragmentManager mgr, PageCache<T> source, ErrorListener errorListener) {
        super(mgr);
        this.source = source;
        this.errorListener = errorListener;
        // If size throws, the pager starts with 0 pages and the exception is only logged.
        try {
            this.count = source.size();
        } catch (Exception e) {
            android.util.Log.i(TAG, e.toString());
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    public void reloadWithBar(ProgressBar pb) {
        reloadAsync(null, pb);
    }

    public void reload() {
        reloadAsync(null, null);
    }

    private void reloadAsync(final ProgressDialog pd, final ProgressBar pb) {
        loadTask = new AsyncTask<Object, Integer, Object>() {

            // Staged here and copied into count only on the UI thread.
            int newCount = count;

            @Override
            protected void onPreExecute() {
                if (pd != null) {
                    pd.show();
                } else if (pb != null) {
                    pb.setVisibility(View.VISIBLE);
                }
                onLoadStart();
            }

            @Override
            protected Object doInBackground(Object... arg0) {
                try {
                    boolean result;
                    // The inner finally reads the size whether refresh returns or throws. A throw
                    // still reaches the outer catch, but if size throws too, its exception is the
                    // one caught.
                    try {
                        result = source.refresh();
                    } finally {
                        newCount = source.size();
                    }
                    // Only a successful refresh runs loadData, whose Boolean becomes the result. A
                    // false refresh is returned unchanged.
                    if (result) {
                        return loadData();
                    } else {
                        return result;
                    }

                } catch (Exception e) {
                    android.util.Log.i(TAG, e.toString());
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The indicator is hidden before the outcome is judged. The dialog takes
                // precedence, mirroring onPreExecute.
                if (pd != null) {
                    pd.dismiss();
                } else if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
                boolean success = false;
                // An exception or false is reported to errorListener; only true counts as success.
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
                // A BasePageCache that holds items after the reload is redrawn even when it failed.
                if (success || (source instanceof BasePageCache && newCount > 0)) {
                    count = newCount;
                    notifyDataSetChanged();
                }
                onLoadFinished();
                if (listener != null) {
                    listener.onLoadComplete(LoadablePagerAdapter.this, success);
                }
            }
        };
        // Uses plain execute(), not the thread pool that the list adapters pick on API 11 and
        // later.
        loadTask.execute();
    }

    public PageCache<T> getDataSource() {
        return source;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the worker thread after a successful refresh; its return value decides success.
     */
    protected abstract boolean loadData();

    /**
     * Called on the UI thread after count is published and before the completion listener.
     */
    protected abstract void onLoadFinished();

    protected abstract void onLoadStart();

    public interface OnLoadCompleteListener {
        void onLoadComplete(LoadablePagerAdapter adapter, boolean success);
    }
}
