/*
 * Feeds link URLs straight to the results screen's WebViewClient and checks what the app does with
 * each: which links it takes over, which settings it stores and which intents it starts. Each test
 * begins on a results screen opened from home with a search for pizza in Cork against the listings
 * stub. Started intents are read back from the shadow application.
 */
package com.veltenia.edsa.dtg.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltenia.edsa.dtg.ListingsStub;
import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.TestApp;
import com.veltenia.edsa.dtg.controller.activity.home.HomePageActivity;
import com.veltenia.edsa.dtg.controller.activity.web_view.WebViewWithHeaderActivity;
import com.veltenia.edsa.dtg.model.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links followed on the results screen's page reach DTGApplication.handleURL.
 */
@RunWith(RobolectricTestRunner.class)
public class DTGApplicationTest {

    private WebViewWithHeaderActivity results;
    private WebView webView;
    private ShadowApplication application;

    @Before
    public void openResults() throws Exception {
        Activity home = TestApp.launch().get();
        ListingsStub.use();
        results = TestApp.openResults(home, "pizza", "Cork");
        webView = results.findViewById(R.id.fragment_webview_webview);
        application = shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Follows a link on the page; true when the app handled it instead of the web view. */
    private boolean follow(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calling shouldOverrideUrlLoading directly loads no page; a false result means the web
        // view would load the link itself.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    private Intent started() {
        // Each call removes and returns the oldest start not yet read, or null when there is none,
        // so a test reads its starts in order.
        return application.getNextStartedActivity();
    }

    @Test
    public void settingsLinksStoreBaseUrlAndSuffix() {
        assertTrue(follow("dtg-set-base-url://set/?http%3A%2F%2F127.0.0.1%3A9%2F"));
        assertTrue(follow("dtg-set-url-suffix://set/?debug=2"));

        assertEquals("http://127.0.0.1:9/", Configuration.getSharedConfiguration().getBaseURL());
        assertEquals("debug=2", Configuration.getSharedConfiguration().getURLSuffix());
    }

    @Test
    public void actionLinksOpenOtherApps() {
        assertTrue(follow("dtg-external://open/?http://example.org/page"));
        Intent external = started();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("http://example.org/page"), external.getData());

        // The number after "?" becomes a tel: URI, sent with ACTION_DIAL.
        assertTrue(follow("dtg-tel://call/?0123456"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0123456"), dial.getData());

        // The recipient is the text before the first "&". Subject and body are query parameters,
        // and "%20" in the body is decoded to a space.
        assertTrue(follow("dtg-mailto://mail/?info@example.org&subject=Hello&body=See%20you"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(follow("dtg-video://play/?http://example.org/clip.mp4"));
        Intent video = started();
        assertEquals(Uri.parse("http://example.org/clip.mp4"), video.getData());
        assertEquals("video/mp4", video.getType());
    }

    @Test
    public void actionLinksWithoutAnAppOpenNothing() {
        // From here an intent starts only when an installed activity resolves it. None does, yet
        // every link, the plain outside one included, still counts as handled and nothing is
        // started.
        application.checkActivities(true);

        assertTrue(follow("dtg-tel://call/?0123456"));
        assertTrue(follow("dtg-mailto://mail/?info@example.org"));
        assertTrue(follow("dtg-video://play/?http://example.org/clip.mp4"));
        assertTrue(follow("dtg-external://open/?http://example.org/page"));
        assertTrue(follow("http://example.org/elsewhere"));
        assertNull(started());
    }

    @Test
    public void emptyMailLinkStillOpensMail() {
        // With nothing after "?", the recipient list holds one empty string and no subject extra
        // is set.
        assertTrue(follow("dtg-mailto://mail/?"));

        Intent mail = started();
        assertArrayEquals(new String[] {""}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void navigateFallsBackFromGoogleMapsToAnyMapsAppToAToast() {
        // The query is percent-encoded JSON whose address contains "#", "&" and ",". The three
        // steps below try Google Maps, then any app that views http links, then a toast.
        String link = "dtg-navigate://go/?%7B%22address%22%3A%22Unit%202%23B%20%26%20Co%2C%20Main%20Street%22%7D";
        assertTrue(follow(link));
        Intent googleMaps = started();
        assertEquals("com.google.android.apps.maps", googleMaps.getComponent().getPackageName());
        // The whole address is the destination, "#" and "&" included.
        assertEquals("Unit 2#B & Co, Main Street", googleMaps.getData().getQueryParameter("daddr"));

        // With checks on and Google Maps absent, the explicit intent cannot start. Registering an
        // activity that views http links lets the fallback through.
        application.checkActivities(true);
        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addDataScheme("http");
        maps.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mapsApp = new ComponentName("org.example.maps", "org.example.maps.Map");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mapsApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mapsApp, maps);
        assertTrue(follow(link));
        Intent anyMaps = started();
        // The fallback names no component and carries the same URI as the Google Maps intent.
        assertNull(anyMaps.getComponent());
        assertEquals(googleMaps.getData(), anyMaps.getData());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(mapsApp);
        // With no maps app left, nothing is started and the no_maps_app message is toasted.
        assertTrue(follow(link));
        assertNull(started());
        assertEquals(results.getString(R.string.no_maps_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unparseableNavigateLinkOpensNothing() {
        // A payload that is not JSON is still taken over by the app, but it starts nothing.
        assertTrue(follow("dtg-navigate://go/?not-json"));

        assertNull(started());
    }

    @Test
    public void internalHomeAndBackLinksMoveBetweenScreens() {
        // The path's leading slash is dropped, so "/detail/42" gives "detail/42", and the new
        // screen is not a search root. These starts are read from the results activity, not the
        // application.
        assertTrue(follow("dtg-internal://open/?/detail/42"));
        Intent stacked = shadowOf(results).getNextStartedActivity();
        assertEquals("detail/42", stacked.getStringExtra(WebViewWithHeaderActivity.EXTRA_PATH));
        assertFalse(stacked.getBooleanExtra(WebViewWithHeaderActivity.EXTRA_IS_SEARCH_ROOT, false));

        assertTrue(follow("dtg-home://home/"));
        Intent home = shadowOf(results).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP together with SINGLE_TOP hands the intent to the existing home screen through
        // its onNewIntent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());

        assertTrue(follow("dtg-back://back/"));
        assertTrue(results.isFinishing());
    }

    @Test
    public void plainLinksOutsideTheInternalHostOpenInTheBrowser() {
        // The internal host is a regular expression matched against the link. A matching link is
        // left to the web view: false is returned and nothing is started.
        Configuration.getSharedConfiguration().setInternalHostPattern(".*listings.example.*");

        assertFalse(follow("http://m.listings.example/detail/42"));
        assertNull(started());

        assertTrue(follow("http://example.org/elsewhere"));
        assertEquals(Uri.parse("http://example.org/elsewhere"), started().getData());

        // A scheme the app does not know goes to the system too.
        assertTrue(follow("market://details?id=org.example"));
        assertEquals(Uri.parse("market://details?id=org.example"), started().getData());
    }
}
