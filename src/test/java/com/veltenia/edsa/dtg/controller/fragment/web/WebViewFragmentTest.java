/*
 * Checks the cookies the web view sets for the base URL's host. After results open, the app and
 * favourites cookies are present but the location cookie is not. The location cookie appears once
 * a fix is geocoded. The cookies follow a change of base URL, and the favourites cookie changes
 * after a dtg-add-favourite link. Values are compared in their percent-encoded form.
 */
package com.veltenia.edsa.dtg.controller.fragment.web;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.veltenia.edsa.dtg.ListingsStub;
import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.TestApp;
import com.veltenia.edsa.dtg.controller.activity.web_view.WebViewWithHeaderActivity;
import com.veltenia.edsa.dtg.model.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void cookiesReachTheBaseUrlsHostAndFollowChanges() throws Exception {
        Activity home = TestApp.launch().get();
        ListingsStub.use();
        WebViewWithHeaderActivity results = TestApp.openResults(home, "pizza", "Cork");

        // Looked up by the stub's loopback host; the other host has no cookies until the base URL
        // moves there.
        String cookies = CookieManager.getInstance().getCookie("127.0.0.1");
        assertTrue(cookies.contains("dtg-app=%7B%22appVersion%22%3A%221.0.0%22%2C%22osName%22%3A%22Android%22"));
        assertTrue(cookies.contains("dtg-favourites=%5B%5D"));
        assertTrue(!cookies.contains("dtg-location"));
        assertNull(CookieManager.getInstance().getCookie("m.listings.example"));

        // The single update that the home screen asked for arrives and is geocoded.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.8985);
        fix.setLongitude(-8.4756);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix is geocoded off the main thread, so the main looper is idled until the location
        // cookie appears.
        TestApp.waitUntil(() -> CookieManager.getInstance().getCookie("127.0.0.1").contains("dtg-location="), 5000);
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("%22address%22%3A%22Cork%22"));

        Configuration.getSharedConfiguration().setBaseURL("http://m.listings.example/");
        // After the base URL changes, one idle of the main looper is enough for the cookies to be
        // set on the new host.
        shadowOf(Looper.getMainLooper()).idle();
        String moved = CookieManager.getInstance().getCookie("m.listings.example");
        assertTrue(moved.contains("dtg-app=") && moved.contains("dtg-favourites="));

        WebView webView = results.findViewById(R.id.fragment_webview_webview);
        // The return value is ignored; only the favourites cookie it changes is checked.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "dtg-add-favourite://add/");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CookieManager.getInstance().getCookie("m.listings.example").contains("dtg-favourites=%5Bnull%5D"));
    }
}
