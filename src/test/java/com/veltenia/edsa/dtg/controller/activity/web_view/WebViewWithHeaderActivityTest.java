/*
 * Robolectric tests of the results screen, opened as the search root by a pizza/Cork search from
 * the home screen against the loopback stub. The web view client's callbacks are called directly
 * through the shadow web view. The tests check the loaded URL, the intents started, whether the
 * screen finishes, and the visibility and fade of the header's search panel and loading overlay.
 * Panel animations and delayed work run by idling the main looper for fixed spans of its clock.
 */
package com.veltenia.edsa.dtg.controller.activity.web_view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltenia.edsa.dtg.ListingsStub;
import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.TestApp;
import com.veltenia.edsa.dtg.controller.activity.error.ErrorActivity;
import com.veltenia.edsa.dtg.model.Configuration;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewWithHeaderActivityTest {

    private WebViewWithHeaderActivity results;
    private String baseUrl;

    /** Searches from the home screen and opens the results screen it asks for. */
    @Before
    public void searchFromHome() throws Exception {
        Activity home = TestApp.launch().get();
        // Set before openResults so that the first search URL already uses the stub's address.
        baseUrl = ListingsStub.use();
        results = TestApp.openResults(home, "pizza", "Cork");
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.fragment_webview_webview);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    private static void animate() {
        // 500 ms of looper time lets the panel's show and hide animations run before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void assertPanelShown(boolean shown) {
        animate();
        // Shown means both the search fragment and the overlay behind it are VISIBLE; hidden means
        // both are GONE.
        assertEquals(shown ? View.VISIBLE : View.GONE, results.findViewById(R.id.activity_results_fragment_search).getVisibility());
        assertEquals(shown ? View.VISIBLE : View.GONE, results.findViewById(R.id.activity_results_overlay).getVisibility());
    }

    @Test
    public void searchPanelOpensAndClosesAndLoadsANewSearchOnTheRoot() {
        assertPanelShown(false);
        results.findViewById(R.id.header_search_button_search).performClick();
        assertPanelShown(true);
        results.findViewById(R.id.fragment_search_caret_up).performClick();
        assertPanelShown(false);
        results.findViewById(R.id.header_search_text_search).performClick();
        assertPanelShown(true);
        results.findViewById(R.id.activity_results_overlay).performClick();
        assertPanelShown(false);
        results.findViewById(R.id.header_search_button_search).performClick();
        // With the panel open, back only closes it; the screen does not finish.
        results.onBackPressed();
        assertPanelShown(false);
        assertFalse(results.isFinishing());

        results.findViewById(R.id.header_search_button_search).performClick();
        animate();
        // On the root, a search from the panel reloads in place: the panel closes, the screen
        // stays, and the new URL loads.
        TestApp.search(results, "hotels", "Galway");

        assertPanelShown(false);
        assertFalse(results.isFinishing());
        assertEquals(baseUrl + "searchForm?forceSearchType=false&what=hotels&searchMethod=REGULAR&where=Galway"
                + "&searchType=YP_SEARCH&entityType=COMPANIES", TestApp.loadedUrl(results));
    }

    @Test
    public void stackedScreenHandsANewSearchBackToTheRoot() {
        Configuration.getSharedConfiguration().setURLSuffix("debug=2");
        // The path after "?" in the internal link becomes a path under the base URL, opened in a
        // stacked results screen. The suffix is joined with "?" here, since that URL has no query
        // yet.
        assertTrue(client(results).shouldOverrideUrlLoading(webView(results), "dtg-internal://open/?/detail/42"));
        Intent stackedIntent = shadowOf(results).getNextStartedActivity();
        WebViewWithHeaderActivity stacked = TestApp.start(WebViewWithHeaderActivity.class, stackedIntent);
        assertEquals(baseUrl + "detail/42?debug=2", TestApp.loadedUrl(stacked));

        stacked.findViewById(R.id.header_search_button_search).performClick();
        animate();
        TestApp.search(stacked, "hotels", "Galway");
        // A screen that is not the search root finishes instead of loading the search itself.
        assertTrue(stacked.isFinishing());

        // Delivering the stacked screen's result makes the root load the search, with the suffix
        // applied.
        shadowOf(results).receiveResult(stackedIntent, shadowOf(stacked).getResultCode(), shadowOf(stacked).getResultIntent());
        assertFalse(results.isFinishing());
        assertEquals(baseUrl + "searchForm?forceSearchType=false&what=hotels&searchMethod=REGULAR&where=Galway"
                + "&searchType=YP_SEARCH&entityType=COMPANIES&debug=2", TestApp.loadedUrl(results));
    }

    @Test
    public void devModeSearchLoadsTheSetConfigPage() {
        Configuration.getSharedConfiguration().setURLSuffix("debug=2");
        results.findViewById(R.id.header_search_button_search).performClick();
        animate();
        TestApp.search(results, "dev", "mode");

        // The "dev"/"mode" search loads the set-config page. The base URL and suffix are passed as
        // form-encoded parameters, with ':' as %3A, '/' as %2F and '=' as %3D, and the suffix is
        // then appended once more.
        assertEquals(baseUrl + "mobile/apps/set-config/?baseUrl=" + baseUrl.replace(":", "%3A").replace("/", "%2F")
                + "&urlSuffix=debug%3D2&debug=2", TestApp.loadedUrl(results));
    }

    @Test
    public void theShownUrlIsNotHandledAsALink() {
        String shown = TestApp.loadedUrl(results);

        // Returning false leaves the current page to the web view, and no screen is started.
        assertFalse(client(results).shouldOverrideUrlLoading(webView(results), shown));
        assertNull(shadowOf(results).getNextStartedActivity());
    }

    @Test
    public void loadErrorOpensTheErrorScreen() {
        client(results).onReceivedError(webView(results), -2, "host lookup", baseUrl);

        // A load error finishes the results screen and starts the error screen, whose first
        // content view shows error_message.
        assertTrue(results.isFinishing());
        ErrorActivity error = TestApp.start(ErrorActivity.class, shadowOf(results).getNextStartedActivity());
        ViewGroup content = error.findViewById(android.R.id.content);
        assertEquals(error.getText(R.string.error_message), ((TextView) content.getChildAt(0)).getText());
    }

    @Test
    public void loadingOverlayCoversThePageWhileItLoads() {
        View overlay = results.findViewById(R.id.fragment_webview_overlay);

        client(results).onPageStarted(webView(results), baseUrl, null);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Alpha 1 at the end of the animation means the overlay fully covers the page.
        assertEquals(1f, finalAlpha(overlay), 0f);

        client(results).onPageFinished(webView(results), baseUrl);
        assertEquals(0f, finalAlpha(overlay), 0f);

        // A page that never reports its end is uncovered on the main thread after five seconds.
        client(results).onPageStarted(webView(results), baseUrl, null);
        assertEquals(1f, finalAlpha(overlay), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0f, finalAlpha(overlay), 0f);
    }

    @Test
    public void theSameSearchLoadsAgainAfterALinkInThePage() {
        String searched = TestApp.loadedUrl(results);
        // Makes loopback URLs internal, so the link below counts as a page of the site.
        Configuration.getSharedConfiguration().setInternalHostPattern(".*127\\.0\\.0\\.1.*");
        String link = baseUrl + "detail/42";

        // The web view follows the link itself, as the host does.
        assertFalse(client(results).shouldOverrideUrlLoading(webView(results), link));
        webView(results).loadUrl(link);
        client(results).onPageStarted(webView(results), link, null);

        results.findViewById(R.id.header_search_button_search).performClick();
        animate();
        TestApp.search(results, "pizza", "Cork");
        // The page has moved to the link, so repeating the same search loads its URL again instead
        // of being skipped.
        assertEquals(searched, TestApp.loadedUrl(results));
    }

    private static float finalAlpha(View view) {
        Transformation transformation = new Transformation();
        // The first call starts an animation that no frame has started yet; the second ends it.
        view.getAnimation().getTransformation(0, transformation);
        // Long.MAX_VALUE / 2 is a time far past any duration, so the alpha returned is the value
        // at the animation's end.
        view.getAnimation().getTransformation(Long.MAX_VALUE / 2, transformation);
        return transformation.getAlpha();
    }
}
