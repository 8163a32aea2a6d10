/*
 * Keeps the app's environment name, base URL, internal host pattern and URL suffix in private
 * SharedPreferences, reading them fresh on each getter call. One process-wide instance is created,
 * fetched and dropped through static methods. When that shared instance writes a value, it sends a
 * local broadcast so listeners can reload. It also acts as a CookieProducer that reports app
 * version, device type, OS level and screen size as one JSON cookie.
 */
package com.veltenia.edsa.dtg.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.veltenia.edsa.dtg.cookies.CookieProducer;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration implements CookieProducer
{
  /**
   * The same action is sent after any of the four setters succeeds, so receivers cannot tell which
   * value changed and must re-read all of them.
   */
  public static final String BROADCAST_ACTION_SHARED_CONFIGURATION_CHANGED =
    "DTG.Configuration.CHANGED_BASE_URL";

  /**
   * Holds the process-wide instance; it stays null until createSharedConfiguration runs and
   * returns to null after destroySharedConfiguration.
   */
  private static Configuration sharedConfiguration = null;

  public static Configuration getSharedConfiguration()
  {
    return sharedConfiguration;
  }

  /**
   * Each call replaces the previous shared instance, so a setter on an older instance no longer
   * broadcasts.
   */
  public static Configuration createSharedConfiguration(Context context)
  {
    sharedConfiguration = new Configuration(context);
    return sharedConfiguration;
  }

  public static void destroySharedConfiguration()
  {
    sharedConfiguration = null;
  }

  private static final String PREFERENCES_KEY = "DTG.Configuration";
  private static final String PREFERENCES_KEY_INTERNAL_HOST_PATTERN =
    PREFERENCES_KEY + ".INTERNAL_HOST_PATTERN";
  private static final String PREFERENCES_KEY_ENVIRONMENT =
    PREFERENCES_KEY + ".ENVIRONMENT";
  private static final String PREFERENCES_KEY_BASE_URL =
    PREFERENCES_KEY + ".BASE_URL";
  private static final String PREFERENCES_KEY_URL_SUFFIX =
      PREFERENCES_KEY + ".URL_SUFFIX";
  private static final String LOG_TAG = "CONFIG";

  private Context context;

  private Configuration(Context context)
  {
    this.context = context;
  }

  /**
   * Opened on each access rather than cached, so every getter sees the latest committed values.
   */
  private SharedPreferences getPreferences()
  {
    return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
  }

  public String getInternalHostPattern()
  {
    // Returns null until a pattern has been stored.
    return getPreferences().getString(
      PREFERENCES_KEY_INTERNAL_HOST_PATTERN, null
    );
  }

  public boolean setInternalHostPattern(String pattern)
  {
    // commit() writes synchronously and reports success; on failure the method returns false and
    // sends no broadcast.
    if (
      !getPreferences().edit().putString(
        PREFERENCES_KEY_INTERNAL_HOST_PATTERN,
        pattern
      ).commit()
    ) {
      return false;
    }

    // Only the registered shared instance notifies listeners; other instances still persist the
    // value but send nothing.
    if (this == sharedConfiguration) {
      LocalBroadcastManager.getInstance(context).sendBroadcast(
        new Intent(BROADCAST_ACTION_SHARED_CONFIGURATION_CHANGED)
      );
    }
    return true;
  }

  public String getEnvironment()
  {
    // Returns null until an environment has been stored.
    return getPreferences().getString(
            PREFERENCES_KEY_ENVIRONMENT, null
    );
  }

  public boolean setEnvironment(String environment)
  {
    if (
            !getPreferences().edit().putString(
                    PREFERENCES_KEY_ENVIRONMENT,
                    environment
            ).commit()
            ) {
      return false;
    }

    if (this == sharedConfiguration) {
      LocalBroadcastManager.getInstance(context).sendBroadcast(
              new Intent(BROADCAST_ACTION_SHARED_CONFIGURATION_CHANGED)
      );
    }
    return true;

  }

  public String getBaseURL()
  {
    // Returns null until a base URL has been stored.
    return getPreferences().getString(
      PREFERENCES_KEY_BASE_URL, null
    );
  }

  public boolean setBaseURL(String baseURL)
  {
    if (
      !getPreferences().edit().putString(
        PREFERENCES_KEY_BASE_URL,
        baseURL
      ).commit()
    ) {
      return false;
    }

    if (this == sharedConfiguration) {
      LocalBroadcastManager.getInstance(context).sendBroadcast(
        new Intent(BROADCAST_ACTION_SHARED_CONFIGURATION_CHANGED)
      );
    }
    return true;
  }

  public String getURLSuffix()
  {
    // Unlike the other getters, this defaults to an empty string, so callers can append it without
    // a null check.
    return getPreferences().getString(
      PREFERENCES_KEY_URL_SUFFIX, ""
    );
  }

  public boolean setURLSuffix(String URLSuffix)
  {
    if (
      !getPreferences().edit().putString(
        PREFERENCES_KEY_URL_SUFFIX,
        URLSuffix
      ).commit()
    ) {
      return false;
    }

    if (this == sharedConfiguration) {
      LocalBroadcastManager.getInstance(context).sendBroadcast(
        new Intent(BROADCAST_ACTION_SHARED_CONFIGURATION_CHANGED)
      );
    }
    return true;
  }


  /**
   * Builds one JSON object describing the device and app and passes it to the consumer as the
   * "dtg-app" cookie.
   */
  @Override
  public void enumerateCookies(Consumer onConsumer)
  {
    Context context = this.context.getApplicationContext();
    Boolean isTablet;
    try {
      // Masks out the screen size class; LARGE and anything above it counts as a tablet, and any
      // lookup error falls back to phone.
      isTablet = (context.getResources().getConfiguration(
        ).screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK
      ) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    } catch (Exception e) {
      isTablet = false;
    }
    String appVersion;
    try {
      // Reads versionName for this package; any failure, such as the package not being found,
      // reports "unknown".
      appVersion = context.getPackageManager(
      ).getPackageInfo(
        context.getPackageName(), 0
      ).versionName;
    } catch (Exception e) {
      appVersion = "unknown";
    }

    WindowManager wm = (WindowManager)
      context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    // With no default display, a fixed 320 by 480 size is reported instead of measured metrics.
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      display.getMetrics(metrics);
    } else {
      metrics.widthPixels = 320;
      metrics.heightPixels = 480;
    }

    JSONObject dtgApp = new JSONObject();
    try {
      dtgApp.put("appVersion", appVersion);
      dtgApp.put("osName", "Android");
      dtgApp.put("deviceType", isTablet ? "tablet" : "phone");
      dtgApp.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
      dtgApp.put("screenWidth", metrics.widthPixels);
      dtgApp.put("screenHeight", metrics.heightPixels);
      // Sent only if every put succeeds, because it sits inside the same try block.
      onConsumer.setCookie("dtg-app", dtgApp.toString(), true);
    } catch (JSONException e) {
      // On a JSON error the cookie is not set at all and the problem is only logged.
      Log.w(LOG_TAG, e);
    }
  }
}
