package com.veltenia.edsa.dtg.task;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL and parses it as a JSON object; subclasses receive null when fetching or parsing
 * fails.
 */
public abstract class RetrieveJSONTask extends ParallelAsyncTask<String, Void, JSONObject> {

    private static final String LOG_TAG = RetrieveJSONTask.class.getName();

    /**
     * Never executed itself: its doInBackground does the reading for this task.
     */
    private final RetrievePlainTextTask plainTextTask = new RetrievePlainTextTask() {
        @Override
        protected void onPostExecute(String result) {
            // not executed
        }
    };

    @Override
    protected JSONObject doInBackground(String... urls) {
        String response = plainTextTask.doInBackground(urls);
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.w(LOG_TAG, e);
            return null;
        }
    }

    @Override
    protected abstract void onPostExecute(JSONObject result);

}
