/*
 * Keeps the user's favourite listings in memory and persists them as a JSON array in private
 * SharedPreferences. A static shared instance is built from the stored JSON, and each Listing is
 * rebuilt through JSONBackedObject. Add and delete change the in-memory list and optionally call
 * commit, which rewrites the whole array. When the shared instance commits, it broadcasts a
 * change. As a CookieProducer, it exposes the favourite identifiers as a JSON-like array cookie.
 */
package com.veltenia.edsa.dtg.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.veltenia.edsa.dtg.cookies.CookieProducer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favourites implements CookieProducer
{
  public static final String BROADCAST_ACTION_FAVOURITES_CHANGED =
    "DTG.Favourites.FAVOURITES_CHANGED";

  private static Favourites sharedFavourites = null;

  /**
   * If the stored string is not a valid JSON array, the error is logged and the instance starts
   * empty instead of failing.
   */
  public static Favourites createSharedFavourites(Context context)
  {
    try {
      sharedFavourites = new Favourites(context);
    } catch (JSONException e) {
      Log.w(LOG_TAG, e);
      sharedFavourites = new Favourites(context, new JSONArray());
    }
    return sharedFavourites;
  }

  public static void destroySharedFavourites()
  {
    sharedFavourites = null;
  }

  public static Favourites getSharedFavourites()
  {
    return sharedFavourites;
  }

  private static final String PREFERENCES_KEY = "DTG.Favourites";
  private static final String PREFERENCES_KEY_JSON = PREFERENCES_KEY + ".JSON";
  private static final String LOG_TAG = "FAVS";

  private List<Listing> listings;
  private Context       context;

  /**
   * Reads the saved array, defaulting to "[]" when nothing has been stored yet.
   */
  private Favourites(Context context) throws JSONException
  {
    this(
      context,
      new JSONArray(
        context.getSharedPreferences(
          PREFERENCES_KEY, Context.MODE_PRIVATE
        ).getString(
          PREFERENCES_KEY_JSON, "[]"
        )
      )
    );
  }

  private Favourites(Context context, JSONArray json)
  {
    this.context = context;
    listings    = new ArrayList<Listing>();
    // Entries that fail to parse or apply are logged and skipped, so one bad element does not
    // discard the rest.
    for (int i = 0; i < json.length(); ++i) {
      try {
        Listing listing = new Listing();
        if (
          JSONBackedObject.applyJSONObject((JSONObject) json.get(i), listing)
        ) {
          listings.add(listing);
        }
      } catch (JSONException e) {
        Log.w(LOG_TAG, e);
      }
    }
  }

  /**
   * Serialises the full list each time, so the stored array always mirrors the in-memory list as
   * it stood when commit was called.
   */
  public void commit()
  {
    JSONArray json = new JSONArray();
    for (Listing listing : listings) {
      try {
        String listingJSONString = listing.toJSONString();
        // A listing whose serialisation failed returns null and is left out of the saved array.
        if (listingJSONString != null) {
          json.put(new JSONObject(listingJSONString));
        }
      } catch (JSONException e) {
        Log.w(LOG_TAG, e);
      }
    }
    String jsonString = json.toString();
    Log.e(LOG_TAG, jsonString);
    context.getSharedPreferences(
      PREFERENCES_KEY, Context.MODE_PRIVATE
    ).edit().putString(
      PREFERENCES_KEY_JSON, jsonString
    ).commit();
    // Only the shared instance announces the change; other instances just write to preferences.
    if (this == sharedFavourites) {
      LocalBroadcastManager.getInstance(context).sendBroadcast(
        new Intent(BROADCAST_ACTION_FAVOURITES_CHANGED)
      );
    }
  }

  /**
   * Appends without checking for duplicates; with commit false, the change exists only in memory
   * until a later commit.
   */
  public void addFavourite(Listing listing, boolean commit)
  {
    listings.add(listing);
    if (commit) {
      commit();
    }
  }

  public void deleteFavourite(Listing listing, boolean commit)
  {
    // Removal relies on JSONBackedObject.equals, so a separate Listing object with the same field
    // values removes the first matching entry.
    listings.remove(listing);
    if (commit) {
      commit();
    }
  }

  @Override
  public void enumerateCookies(Consumer onConsumer)
  {
    // Joins identifiers with commas inside brackets without quoting them; for example identifiers
    // "12" and "34" produce "[12,34]", and an empty list sends "[]".
    String json = "[]";
    if (!listings.isEmpty()) {
      StringBuilder jsonBuilder = new StringBuilder();
      jsonBuilder.append("[");
      for (Listing listing : listings) {
        jsonBuilder.append(listing.getIdentifier());
        jsonBuilder.append(",");
      }
      // Removes the trailing comma left by the loop; this is safe because the list is known to be
      // non-empty here.
      jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);
      jsonBuilder.append("]");
      json = jsonBuilder.toString();
    }
    onConsumer.setCookie(
      "dtg-favourites", json, true
    );
  }
}
