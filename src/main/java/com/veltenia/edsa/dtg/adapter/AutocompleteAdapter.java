/*
 * Feeds an autocomplete dropdown with suggestions fetched from a remote endpoint. The Filter's
 * performFiltering builds a request URL from the shared configuration's base URL and runs it on
 * the shared HTTP client. It parses the reply as a JSON array of strings and bolds the part of
 * each suggestion that matches the typed text. publishResults copies the new list into resultList,
 * but only when it belongs to the newest constraint, so a slow earlier request cannot replace
 * newer suggestions. An optional firstResult stays at the head of every list, and the typed text
 * is inserted right after it.
 */
package com.veltenia.edsa.dtg.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.veltenia.edsa.dtg.model.Configuration;
import com.veltenia.edsa.dtg.util.ConnectionManager;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

public class AutocompleteAdapter extends ArrayAdapter<CharSequence> implements Filterable {

    private static final String LOG_TAG = "AUTOCOMP";

    public static final String TYPE_WHAT = "what";
    public static final String TYPE_WHERE = "where";

    /**
     * Backing list for getCount and getItem; every read and write happens inside
     * synchronized(resultList).
     */
    private final ArrayList<CharSequence> resultList = new ArrayList<CharSequence>();

    /**
     * Holds the request in flight so cancelGet can abort it; it is reset to null once a response
     * arrives.
     */
    private HttpGet httpget;

    /**
     * Shared by every request, giving each one a 2000 ms connect timeout and a 2000 ms read
     * timeout.
     */
    private HttpParams httpParameters = new BasicHttpParams();

    private String type;

    /**
     * Pinned entry that performFiltering places at position 0 of every non-null result.
     */
    private CharSequence firstResult;

    /**
     * Set on each filtering pass and compared in publishResults to drop results for older
     * constraints.
     */
    private CharSequence currentConstraint;
    
    public AutocompleteAdapter(Context context, int textViewResourceId, String type) {
        super(context, textViewResourceId);

        int timeoutConnection = 2000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        int timeoutSocket = 2000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        this.type = type;

    }

    public AutocompleteAdapter(
        final Context context,
        int textViewResourceId,
        String type,
        CharSequence firstResult
    ) {

        this(context, textViewResourceId, type);
        setFirstResult(firstResult);

    }

    /**
     * Only redraws the views; the list gains or moves the entry on the next filtering pass.
     */
    public void setFirstResult(CharSequence firstResult) {

        this.firstResult = firstResult;

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        synchronized(resultList) {
          return resultList.size();
        }
    }

    @Override
    public CharSequence getItem(int index) {
        synchronized(resultList) {
          return resultList.get(index);
        }
    }

    public CharSequence getFirstResult() {

        return firstResult;

    }

    /**
     * Aborting makes the pending execute fail, which the generic catch in performFiltering logs;
     * that pass then keeps only firstResult and the typed text.
     */
    public void cancelGet() {

        if(httpget != null) {
            httpget.abort();
        }

    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected Filter.FilterResults performFiltering(final CharSequence constraint) {

                // remember the newest constraint
                currentConstraint = constraint;

                FilterResults filterResults = new FilterResults();

                if(constraint != null) {

                    final String constraintString = constraint.toString();

                    ArrayList<CharSequence> filteredAutocompleteList = new ArrayList<CharSequence>();

                    if(firstResult != null) {
                        filteredAutocompleteList.add(firstResult);
                    }

                    final int constraintLength = constraint.length();

                    // only do filter in case constraint is not same as firstResult (this is shown as 'hint')
                    if(constraintLength > 1 && (firstResult == null || !constraintString.equals(firstResult.toString()))) {

                        try {

                            // The format appends directly to the base URL, so the base URL must
                            // end with its path separator; both values are URL-encoded, so "new
                            // york" is sent as "new+york".
                            String URL = String.format(
                                "%sautosuggest.do?query=%s&queryType=%s",
                                Configuration.getSharedConfiguration().getBaseURL(),
                                URLEncoder.encode(constraintString, "UTF-8"),
                                URLEncoder.encode(type, "UTF-8")
                            );

                            httpget = new HttpGet(URI.create(URL));
                            httpget.setParams(httpParameters);

                            ResponseHandler<String> responseHandler = new BasicResponseHandler();
                            String response = ConnectionManager.getSharedClient().execute(httpget, responseHandler);

                            // http get no longer active
                            httpget = null;

                            JSONArray jsonArray = new JSONArray(response);

                            for(int i = 0; i < jsonArray.length(); i++) {

                                String jsonArrayString = jsonArray.getString(i);

                                SpannableStringBuilder sb = new SpannableStringBuilder(jsonArrayString);

                                // The match ignores case, and the bold span covers
                                // constraintString.length() characters from the match: "Amsterdam"
                                // with "ster" gives index 3 and bolds characters 3 to 6.
                                final int index = jsonArrayString.toLowerCase().indexOf(constraintString.toLowerCase());

                                // if match is there then highlight that part of the string
                                if(index > -1) {
                                    // make the found part bold
                                    final StyleSpan bold = new StyleSpan(Typeface.BOLD);
                                    sb.setSpan(bold, index, index+constraintString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                }

                                filteredAutocompleteList.add(sb);

                            }

                        } catch(JSONException e) {

                            // A reply that is not an array of strings is logged; entries added
                            // before the failure stay in the list.
                            Log.w(LOG_TAG, e);

                        } catch(Exception e) {

                            Log.e(LOG_TAG, "<CONNECTION ERROR: " + e + ">");

                        }

                    }

                    final int autoCompleteListSize = filteredAutocompleteList.size();

                    // The typed text is added unless it is empty or already first: with no
                    // firstResult, suggestions ["abc","abd"] and input "ab" become
                    // ["ab","abc","abd"]; with firstResult F they become [F,"ab","abc","abd"].
                    if(
                        constraintLength != 0 &&
                        (autoCompleteListSize == 0 || !filteredAutocompleteList.get(0).equals(constraint))
                    ) {

                        // insert constraint on first position, except when firstResult is set; then insert on
                        // second position
                        filteredAutocompleteList.add(firstResult != null ? 1 : 0, constraint);

                    }

                    // A null constraint skips this, so values stay null and count stays 0, and
                    // publishResults then empties the list.
                    filterResults.values = filteredAutocompleteList;
                    filterResults.count = filteredAutocompleteList.size();

                }

                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // just update result in case it is the result of newest constraint
                if(constraint == null || constraint.equals(currentConstraint)) {

                    synchronized(resultList) {

                        resultList.clear();

                        if(results != null && results.values != null) {

                            resultList.addAll((ArrayList<CharSequence>)results.values);

                        }

                    }

                    // An empty result invalidates the data rather than reporting a change.
                    if(results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }

                }

            }

        };

        return filter;

    }

}
