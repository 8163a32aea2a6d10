/*
 * Shows a non-cancellable, indeterminate progress dialog while a background loop polls a subclass
 * check at a fixed interval. The loop stops when the check succeeds, the time runs out or the task
 * is cancelled. onFinished receives the outcome after the dialog is dismissed. A cancelled task
 * only dismisses the dialog.
 */
package com.veltenia.edsa.dtg.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public abstract class TimeoutDialogTask extends ParallelAsyncTask<Void, Void, Boolean> {

    private static final String LOG_TAG = TimeoutDialogTask.class.getName();
    Context context;
    ProgressDialog dialog;
    long interval, timeout;
    CharSequence message;

    public TimeoutDialogTask(Context context, long interval, long timeout, CharSequence message) {
        this.context = context;
        this.interval = interval;
        this.timeout = timeout;
        this.message = message;
    }

    public TimeoutDialogTask(Context context, long interval, long timeout, int resId) {
        // The message is resolved from the resource id through the same context that later builds
        // the dialog.
        this(context, interval, timeout, context.getText(resId));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.show();
        dialog.setMessage(message);
        dialog.setCancelable(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Elapsed time counts only completed sleeps, e.g. interval 500 and timeout 2000 allow four
        // checks. An interrupted sleep adds nothing, so it buys an extra check, and an interval of
        // 0 loops until success or cancel.
        for (long slept = 0; !isCancelled() && slept < timeout; ) {
            try {
                Thread.sleep(interval);
                slept += interval;
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, e);
            }

            // The check runs after every pass, including one whose sleep was interrupted.
            if (isSuccessfulAfterIntervalElapsed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean wasSuccessful) {
        super.onPostExecute(wasSuccessful);
        dialog.dismiss();
        onFinished(wasSuccessful);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dialog.dismiss();
    }

    protected abstract boolean isSuccessfulAfterIntervalElapsed();

    protected abstract void onFinished(boolean wasSuccessful);

}
