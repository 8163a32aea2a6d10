package com.veltenia.edsa.dtg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltenia.edsa.dtg.controller.activity.web_view.WebViewWithHeaderActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCookieManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does: Robolectric creates the Application named in the manifest, then
 * the manifest's launcher activity is created, started and resumed.
 */
public final class TestApp {

    private TestApp() {
    }

    public static ActivityController<? extends Activity> launch() throws ReflectiveOperationException {
        // A new process: no cookies, and no receivers left in the broadcast manager by earlier tests.
        ShadowCookieManager.resetCookies();
        Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);

        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Creates, starts and resumes the activity that an intent started by the app names. */
    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        assertTrue(intent.getComponent().getClassName().equals(activityClass.getName()));
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Fills in the search form that a screen shows and presses its search button. */
    public static void search(Activity screen, String what, String where) {
        ((TextView) screen.findViewById(R.id.fragment_search_textview_what)).setText(what);
        ((TextView) screen.findViewById(R.id.fragment_search_textview_where)).setText(where);
        screen.findViewById(R.id.fragment_search_button_search).performClick();
    }

    /** Searches from the home screen and opens the results screen that it asks for. */
    public static WebViewWithHeaderActivity openResults(Activity home, String what, String where) {
        search(home, what, where);
        return start(WebViewWithHeaderActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** The URL that a results screen's web view was last asked to load. */
    public static String loadedUrl(Activity results) {
        return shadowOf((WebView) results.findViewById(R.id.fragment_webview_webview)).getLastLoadedUrl();
    }

    /** Runs the main looper until the condition holds, for what the app does on other threads. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
