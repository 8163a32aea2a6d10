/*
 * Downloads the text at a URL on a background thread and hands the trimmed result to the
 * subclass's onPostExecute. Only the first argument is used, and any failure is logged as a
 * warning and delivered as null.
 */
package com.veltenia.edsa.dtg.task;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;

public abstract class RetrievePlainTextTask extends ParallelAsyncTask<String, Void, String> {

    private static final String LOG_TAG = RetrievePlainTextTask.class.getName();

    @Override
    protected String doInBackground(String... urls) {
        String response = null;
        try {
            // Calling with no URLs throws ArrayIndexOutOfBoundsException here, which is caught, so
            // the result is null.
            response = readJsonFromUrl(urls[0]);
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }
        return response;
    }

    /**
     * Reads one char at a time until end of stream, so surrogate pairs pass through as two chars;
     * the BufferedReader keeps these reads from reaching the stream one by one.
     */
    private String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    private String readJsonFromUrl(String url) throws IOException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            // StringUtils.trim strips leading and trailing control characters and spaces, e.g. "
            // {}\n" becomes "{}".
            return StringUtils.trim(jsonText);
        } finally {
            // Closed in finally so the connection's stream is released even when reading throws.
            is.close();
        }

    }

    @Override
    protected abstract void onPostExecute(String result);

}
