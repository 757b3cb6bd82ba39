/*
 * Runs a subclass's doBackgroundWork on an AsyncTask worker thread and then, back on the UI
 * thread, calls its onWorkDone. A subclass starts this by calling runInBackground.
 */
package com.dalvenor.framework.components.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

public abstract class BackgroundActivity extends BaseActivity {

    //Runs doBackgroundWork off the UI thread, then onWorkDone on the UI thread.
    protected void runInBackground() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                doBackgroundWork();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                onWorkDone();
            }
        };
        // executeOnExecutor exists only from API 11. There it runs the task on the shared thread
        // pool, while older versions use plain execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void onWorkDone();

    /**
     * Not wrapped in a try, so if it throws, onWorkDone is never called.
     */
    protected abstract void doBackgroundWork();
}
