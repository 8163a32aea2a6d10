package com.veltenia.edsa.dtg.model;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.veltenia.edsa.dtg.ListingsStub;
import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.TestApp;
import com.veltenia.edsa.dtg.controller.activity.web_view.WebViewWithHeaderActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

    private static android.location.Location fix(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static String where(Activity home) {
        return ((TextView) home.findViewById(R.id.fragment_search_textview_where)).getText().toString();
    }

    @Test
    public void lastKnownFixIsGeocodedAndSearchedAround() throws Exception {
        String baseUrl = ListingsStub.use();
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(53.2940, -6.1336));
        Activity home = TestApp.launch().get();

        TestApp.waitUntil(() -> Location.getSharedLocation().isAvailable(), 5000);
        assertEquals("  Dun Laoghaire", where(home));

        // In current-location mode the "where" text is the place's name and is not searched.
        WebViewWithHeaderActivity results = TestApp.openResults(home, "pizza", where(home));
        assertEquals(baseUrl + "searchForm?forceSearchType=false&what=pizza&searchMethod=RADIAL&locationType=&latitude=53.294"
                + "&longitude=-6.1336&searchType=YP_SEARCH&entityType=COMPANIES", TestApp.loadedUrl(results));
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains(
                "dtg-location=%7B%22latitude%22%3A53.294%2C%22longitude%22%3A-6.1336%2C%22address%22%3A%22Dun+Laoghaire%22%7D"));
    }

    @Test
    public void withoutAFixASingleUpdateIsGeocodedWhenItComes() throws Exception {
        ListingsStub.use();
        Activity home = TestApp.launch().get();
        assertEquals("", where(home));
        assertTrue(Location.getSharedLocation().isUpdating());

        // A provider change reaches the pending update without a position; the fix still comes.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Location.getSharedLocation().isUpdating());

        locationManager.simulateLocation(fix(51.8985, -8.4756));
        TestApp.waitUntil(() -> Location.getSharedLocation().isAvailable(), 5000);
        assertEquals("Cork", Location.getSharedLocation().getName());
        assertFalse(Location.getSharedLocation().isUpdating());
    }

    @Test
    public void withoutAFineProviderNothingWaitsForAnUpdate() throws Exception {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestApp.launch();

        assertFalse(Location.getSharedLocation().isUpdating());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void serverErrorOrEmptyAddressLeavesThePlaceUnnamed() throws Exception {
        ListingsStub.useDown();
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(53.2940, -6.1336));
        Activity home = TestApp.launch().get();
        TestApp.waitUntil(() -> Location.getSharedLocation().isAvailable(), 5000);
        assertNull(Location.getSharedLocation().getName());
        assertEquals("  " + home.getString(R.string.where_current_location), where(home));

        File noPlaces = File.createTempFile("no-places", ".tsv");
        Files.writeString(noPlaces.toPath(), "what\tPizza\n");
        ListingsStub.start(noPlaces.getPath());
        Location.createSharedLocation(home);
        locationManager.simulateLocation(fix(51.8985, -8.4756));
        Location.getSharedLocation().requestLastBestLocationAndTriggerSingleUpdate();
        TestApp.waitUntil(() -> Location.getSharedLocation().isAvailable(), 5000);
        assertNull(Location.getSharedLocation().getName());
        assertEquals(51.8985, Location.getSharedLocation().getLatitude(), 0);
    }
}
