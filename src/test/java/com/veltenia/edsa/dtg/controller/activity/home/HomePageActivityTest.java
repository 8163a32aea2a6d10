/*
 * Robolectric tests of the home screen. Each test starts the app from its manifest launcher, then
 * points the app at the loopback listings stub. Searches are typed into the real search form. The
 * intent the home screen started is read back from its shadow and, where a URL matters, started as
 * a results screen whose web view's last loaded URL is checked. Location tests either feed a fix
 * to the shadow LocationManager or let the wait run out. Other tests cover the dialer banner, the
 * logo swipe sequence, and searches handed back by result and by new intent.
 */
package com.veltenia.edsa.dtg.controller.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.veltenia.edsa.dtg.ListingsStub;
import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.TestApp;
import com.veltenia.edsa.dtg.controller.activity.debug.DebugActivity;
import com.veltenia.edsa.dtg.controller.activity.web_view.WebViewWithHeaderActivity;
import com.veltenia.edsa.dtg.model.Configuration;
import com.veltenia.edsa.dtg.task.TimeoutDialogTask;
import com.veltenia.edsa.dtg.view.ClearableAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    /**
     * Kept as well as the activity so the last test can deliver a new intent through
     * controller.newIntent, which reaches onNewIntent.
     */
    private ActivityController<HomePageActivity> controller;
    private HomePageActivity home;
    private String baseUrl;

    @SuppressWarnings("unchecked")
    @Before
    public void launch() throws Exception {
        // The cast is unchecked. It holds only while the manifest's launcher is HomePageActivity;
        // otherwise the assignment below fails with a ClassCastException.
        controller = (ActivityController<HomePageActivity>) TestApp.launch();
        home = controller.get();
        // use() starts the stub only once per run, but it re-points the shared configuration on
        // every call. Other tests move the base URL, so each test needs this.
        baseUrl = ListingsStub.use();
    }

    private ClearableAutoCompleteTextView field(int id) {
        return home.findViewById(id);
    }

    /**
     * Returns null when the form started nothing, for example after a validation error or while it
     * waits for a location fix.
     */
    private Intent search(String what, String where) {
        TestApp.search(home, what, where);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void searchOpensTheResultsScreenAsSearchRoot() {
        // The suffix is appended as the last query parameter, which is why the expected URL ends
        // with &debug=2.
        Configuration.getSharedConfiguration().setURLSuffix("debug=2");
        Intent intent = search("pizza", "city centre");

        assertTrue(intent.getBooleanExtra(WebViewWithHeaderActivity.EXTRA_IS_SEARCH_ROOT, false));
        WebViewWithHeaderActivity results = TestApp.start(WebViewWithHeaderActivity.class, intent);
        // The space in "city centre" is form-encoded as "+". Without a radio button chosen, the
        // search is YP_SEARCH over COMPANIES.
        assertEquals(baseUrl + "searchForm?forceSearchType=false&what=pizza&searchMethod=REGULAR&where=city+centre"
                + "&searchType=YP_SEARCH&entityType=COMPANIES&debug=2", TestApp.loadedUrl(results));
    }

    @Test
    public void keyboardActionOfWhereSearchesForPeople() {
        field(R.id.fragment_search_textview_what).setText("Murphy");
        field(R.id.fragment_search_textview_where).setText("Cork");
        // Choosing people turns the search into WP_SEARCH over PEOPLE, as the suffix checked below
        // shows.
        home.findViewById(R.id.fragment_search_radiobutton_people).performClick();
        // The keyboard's search action on the where field starts the search just as the button
        // does.
        field(R.id.fragment_search_textview_where).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        WebViewWithHeaderActivity results = TestApp.start(WebViewWithHeaderActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue(TestApp.loadedUrl(results).endsWith("what=Murphy&searchMethod=REGULAR&where=Cork&searchType=WP_SEARCH&entityType=PEOPLE"));
    }

    @Test
    public void keyboardActionOfWhatMovesToWhere() {
        field(R.id.fragment_search_textview_what).setText("pizza");
        // IME_ACTION_NEXT on the what field only hands focus on; no screen is started.
        field(R.id.fragment_search_textview_what).onEditorAction(EditorInfo.IME_ACTION_NEXT);

        assertTrue(field(R.id.fragment_search_textview_where).hasFocus());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void emptyWhatShowsTheErrorAndOpensNothing() {
        // An empty what opens nothing and shows an alert with the what_unspecified text.
        assertNull(search("", "Cork"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getText(R.string.what_unspecified), shadowOf(dialog).getMessage());
    }

    @Test
    public void currentLocationWithoutAFixWaitsThenTimesOut() throws Exception {
        ClearableAutoCompleteTextView where = field(R.id.fragment_search_textview_where);
        // The first row of the "where" list is the current location.
        where.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Row 0 sets the field to use its first result, and the form then waits for a fix instead
        // of searching at once.
        assertTrue(where.isUsingFirstResult());

        // With no fix yet, nothing starts; a progress dialog is shown instead.
        assertNull(search("pizza", where.getText().toString()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // No fix is ever simulated here. The main looper is idled for up to 15 s of real time
        // until the dialog closes, and then a location_timeout alert must be showing with still no
        // screen started.
        TestApp.waitUntil(() -> !progress.isShowing(), 15000);
        assertEquals(home.getText(R.string.location_timeout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cancelledWaitClosesItsDialog() throws Exception {
        // Its check never reports success, so the task cannot end as successful; the test checks
        // that cancel(true) still takes its progress dialog down.
        TimeoutDialogTask wait = new TimeoutDialogTask(home, 1000, 10000, R.string.waiting_for_location) {
            @Override
            protected boolean isSuccessfulAfterIntervalElapsed() {
                return false;
            }

            @Override
            protected void onFinished(boolean wasSuccessful) {
                // nothing
            }
        };
        // The dialog is up as soon as the task starts, before any interval has passed.
        wait.executeInParallel();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        wait.cancel(true);
        TestApp.waitUntil(() -> !progress.isShowing(), 5000);
    }

    @Test
    public void currentLocationWaitsForAFixThenSearches() throws Exception {
        ClearableAutoCompleteTextView where = field(R.id.fragment_search_textview_where);
        where.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertNull(search("pizza", where.getText().toString()));
        Dialog progress = ShadowDialog.getLatestDialog();

        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.8985);
        fix.setLongitude(-8.4756);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the listener the home screen registered while it waits.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestApp.waitUntil(() -> !progress.isShowing(), 5000);

        WebViewWithHeaderActivity results = TestApp.start(WebViewWithHeaderActivity.class, shadowOf(home).getNextStartedActivity());
        // A located search is RADIAL and carries the fix's latitude and longitude, with an empty
        // locationType.
        assertTrue(TestApp.loadedUrl(results).contains("what=pizza&searchMethod=RADIAL&locationType=&latitude=51.8985&longitude=-8.4756"));
    }

    @Test
    public void bannerOpensTheDialerOn1850() {
        home.findViewById(R.id.banner_1850).performClick();

        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:1850"), dial.getData());

        // Without a dialer nothing opens.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.banner_1850).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void bannerIsHiddenWhenSwitchedOff() {
        // Built directly rather than through the launcher, so that getResources is overridden from
        // the start.
        HomePageActivity withoutBanner = Robolectric.buildActivity(WithoutBanner.class).setup().get();

        // The banner is made INVISIBLE, not GONE, so it still takes up its space.
        assertEquals(View.INVISIBLE, withoutBanner.findViewById(R.id.banner_1850).getVisibility());
    }

    /** The home screen of a build whose display_1850_banner is false. */
    public static class WithoutBanner extends HomePageActivity {
        private Resources resources;

        /**
         * The wrapper is created once and cached, so every call returns the same Resources.
         */
        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Only display_1850_banner is forced to false; every other boolean comes
                        // from the base resources.
                        return id != R.bool.display_1850_banner && super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void swipeSequenceOnTheLogoOpensTheDebugScreen() {
        swipe(0, 300);   // DOWN
        swipe(0, 300);   // DOWN
        swipe(0, -300);  // UP
        swipe(-300, 0);  // LEFT
        swipe(300, 0);   // RIGHT: wrong, starts the count again
        swipe(-300, 0);  // LEFT
        swipe(300, 0);   // RIGHT
        // The LEFT and RIGHT after the reset do not complete a sequence, so nothing has started
        // yet.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The full sequence is DOWN, DOWN, UP, LEFT, LEFT, RIGHT, starting from a reset count; the
        // sixth move opens the debug screen.
        for (int[] move : new int[][] {{0, 300}, {0, 300}, {0, -300}, {-300, 0}, {-300, 0}, {300, 0}}) {
            swipe(move[0], move[1]);
        }
        assertEquals(DebugActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private void swipe(int dx, int dy) {
        View logo = home.findViewById(R.id.home_page_logo);
        // ACTION_DOWN must come first, because the logo's listener stores the start point only on
        // down and measures the swipe on up. A positive dy moves down the screen.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 400, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
    }

    @Test
    public void searchComesBackFromTheResultsScreen() {
        Intent intent = search("pizza", "Cork");
        WebViewWithHeaderActivity results = TestApp.start(WebViewWithHeaderActivity.class, intent);
        ((TextView) results.findViewById(R.id.fragment_search_textview_what)).setText("hotels");

        // Leaving the results screen sets a result that carries its edited search.
        results.onBackPressed();
        // receiveResult feeds that result to onActivityResult, which writes "hotels" into the
        // form; the where field keeps "Cork".
        shadowOf(home).receiveResult(intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        assertEquals("hotels", field(R.id.fragment_search_textview_what).getText().toString());
        assertEquals("Cork", field(R.id.fragment_search_textview_where).getText().toString());

        ((TextView) results.findViewById(R.id.fragment_search_textview_what)).setText("pubs");
        results.findViewById(R.id.header_logo).performClick();
        // The results screen's logo started an intent for the home screen; delivering it through
        // the controller runs onNewIntent, which applies the carried search.
        controller.newIntent(shadowOf(results).getNextStartedActivity());
        assertEquals("pubs", field(R.id.fragment_search_textview_what).getText().toString());
    }
}
