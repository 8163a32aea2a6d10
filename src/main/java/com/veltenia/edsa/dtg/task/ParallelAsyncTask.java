/*
 * Adds a launcher that runs the task on AsyncTask's shared thread pool from Honeycomb on, so
 * several tasks can run at once. On earlier versions it falls back to plain execute.
 */
package com.veltenia.edsa.dtg.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public abstract class ParallelAsyncTask<T, U, V> extends AsyncTask<T, U, V> {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeInParallel(T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }

}
