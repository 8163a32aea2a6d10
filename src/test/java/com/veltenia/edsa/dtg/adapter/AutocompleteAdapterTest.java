/*
 * Types into the home screen's search fields with the app pointed at the listings stub, then reads
 * back what each field's AutocompleteAdapter offers. Suggestions come from work on other threads,
 * so each check polls the adapter through TestApp.waitUntil until the expected rows are in.
 */
package com.veltenia.edsa.dtg.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;

import com.veltenia.edsa.dtg.ListingsStub;
import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.TestApp;
import com.veltenia.edsa.dtg.view.ClearableAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutocompleteAdapterTest {

    private Activity home;

    @Before
    public void launch() throws Exception {
        home = TestApp.launch().get();
        // The stub's address is stored after the launch, so the requests made while typing go to
        // the stub.
        ListingsStub.use();
    }

    /** Types into a field and returns the rows its list shows once the suggestions are in. */
    private List<String> type(int fieldId, String text, int rows) throws InterruptedException {
        ClearableAutoCompleteTextView field = home.findViewById(fieldId);
        field.requestFocus();
        field.setText(text);
        AutocompleteAdapter adapter = (AutocompleteAdapter) field.getAdapter();
        List<String> shown = new ArrayList<>();
        // The rows are read afresh on each poll. The wait ends once there are at least the given
        // number of rows and one of them equals the typed text, or fails with "timed out" after
        // five seconds.
        TestApp.waitUntil(() -> {
            shown.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                shown.add(adapter.getItem(i).toString());
            }
            return shown.size() >= rows && shown.contains(text);
        }, 5000);
        return shown;
    }

    @Test
    public void whatListsTheServersSuggestionsWithTheTypedPartInBold() throws Exception {
        assertEquals(List.of("pi", "Pizza", "Pizza restaurants"), type(R.id.fragment_search_textview_what, "pi", 3));
        Spanned suggestion = (Spanned) ((AutocompleteAdapter) ((ClearableAutoCompleteTextView) home.findViewById(R.id.fragment_search_textview_what)).getAdapter()).getItem(2);
        // In "Pizza restaurants" the bold span runs from 0 to 2, the length of the typed "pi", so
        // only the matching prefix is emphasised.
        StyleSpan bold = suggestion.getSpans(0, suggestion.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(0, suggestion.getSpanStart(bold));
        assertEquals(2, suggestion.getSpanEnd(bold));
    }

    @Test
    public void whereKeepsCurrentLocationFirst() throws Exception {
        // The current-location row, indented by two spaces, stays above the typed text and the
        // server's suggestions.
        assertEquals(List.of("  " + home.getString(R.string.where_current_location), "du", "Dublin", "Dun Laoghaire"),
                type(R.id.fragment_search_textview_where, "du", 4));
    }

    @Test
    public void oneCharacterOrAServerThatIsDownListsTheTypedTextAlone() throws Exception {
        assertEquals(List.of("p"), type(R.id.fragment_search_textview_what, "p", 1));

        // The base URL now names a loopback port where nothing listens, so the list falls back to
        // the typed text.
        ListingsStub.useDown();
        assertEquals(List.of("pizza"), type(R.id.fragment_search_textview_what, "pizza", 1));
    }

    @Test
    public void clearIconEmptiesTheField() {
        ClearableAutoCompleteTextView what = home.findViewById(R.id.fragment_search_textview_what);
        what.setText("pizza");
        // Index 2 of the compound drawables is the right-hand one, and it is set once the field
        // holds text.
        assertTrue(what.getCompoundDrawables()[2] != null);

        // A down and an up 10 ms apart at the field's last pixel column land on the clear icon.
        what.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, what.getWidth() - 1, 5, 0));
        what.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, what.getWidth() - 1, 5, 0));

        assertEquals("", what.getText().toString());
    }
}
