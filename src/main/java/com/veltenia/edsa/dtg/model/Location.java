package com.veltenia.edsa.dtg.model;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.veltenia.edsa.dtg.cookies.CookieProducer;
import com.veltenia.edsa.dtg.task.RetrieveJSONTask;
import com.veltenia.edsa.dtg.util.LocationUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last geocoded position and, once one is known, offers it as the "dtg-location" cookie.
 */
public class Location implements CookieProducer
{
	private static final String LOG_TAG = CookieProducer.class.getName();
	// action used for the pending update broadcast
	private static final String BROADCAST_ACTION_INTERNAL_SINGLE_LOCATION_UPDATE = "DTG.Location.SINGLE_LOCATION_UPDATE";
	// actions used for the shared location updated broadcast
	public static final String BROADCAST_ACTION_SHARED_LOCATION_UPDATED = "DTG.Location.LOCATION_UPDATED";
	// minimum accuracy of location requests
	public static final long MINIMUM_TIME_ACCURACY = 120000; // 2 minutes
	public static final int MINIMUM_DISTANCE_ACCURACY = 100; // 100m

	private static Location sharedLocation;

	public static Location getSharedLocation()
	{
		return sharedLocation;
	}

	/**
	 * Replaces any previous shared instance. Only the instance held here broadcasts
	 * BROADCAST_ACTION_SHARED_LOCATION_UPDATED.
	 */
	public static Location createSharedLocation(Context context)
	{
		sharedLocation = new Location(context);
		return sharedLocation;
	}

	public static void destroySharedLocation()
	{
		sharedLocation = null;
	}

	private LocationManager locationManager;
	private Criteria criteria;
	private PendingIntent pendingUpdateIntent;
	private Context context;
	private GeocoderTask geocoderTask;
	private boolean isUpdating;
	private boolean isAvailable;
	private String name;
	private double latitude;
	private double longitude;
	private String provider;

	public Location(Context context)
	{
		// grab the basics
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// set up the criteria for single update requests
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// set up the pending intent
		Intent updateIntent = new Intent(BROADCAST_ACTION_INTERNAL_SINGLE_LOCATION_UPDATE);
		pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns true only if a cached fix is no older than two minutes and accurate to 100 m or
	 * better. Otherwise it requests a single fresh update and returns false. In both cases the
	 * best cached fix is geocoded straight away.
	 */
	public boolean requestLastBestLocationAndTriggerSingleUpdate()
	{
		boolean locationIsAlreadyGood;
		// cancel any previous requests
		cancelAllRequests();
		// iterate over all the location providers to find the one which would give the last most accurate location
		// within the time constraints
		android.location.Location firstGuessLocation = null;
		// set up the accuracy from the minimum accuracy & the time from now minus the minimum accuracy time
		float firstGuessAccuracy = Float.MAX_VALUE;
		long firstGuessTime = Long.MIN_VALUE;
		// Cutoff for a fresh fix. For example, at now = 1,000,000 ms the cutoff is 880,000 ms.
		long firstGuessMinimumTime = System.currentTimeMillis() - MINIMUM_TIME_ACCURACY;
		// get all the providers
		List<String> providers = locationManager.getAllProviders();
		if (providers.size() == 0)
		{
			// we won't be able to get a location so carry on without one
			locationIsAlreadyGood = false;
		}
		else
		{
			// we have providers, check them all against the first guess and trump tests
			for (String locationProviderName : providers)
			{
				boolean newLocationImprovesOnFirstGuess;
				boolean newLocationWouldBeInFirstGuessTime;
				// grab the last known location for the current provider
				android.location.Location thisLocation = locationManager.getLastKnownLocation(locationProviderName);
				// if we have a location from this provider
				if (thisLocation != null)
				{
					// grab accuracy and time
					float thisAccuracy = thisLocation.getAccuracy();
					long thisTime = thisLocation.getTime();
					// check to see if this location improves on the first guess
					newLocationImprovesOnFirstGuess = thisTime > firstGuessMinimumTime && thisAccuracy < firstGuessAccuracy;
					// check to see if this location would have had the opportunity to be the first guess (time)
					newLocationWouldBeInFirstGuessTime = thisTime < firstGuessMinimumTime && firstGuessAccuracy == Float.MAX_VALUE && thisTime > firstGuessTime;
					// use these results to guide how we proceed
					if (newLocationImprovesOnFirstGuess)
					{
						// A fresh fix replaces the guess only if it is more accurate. A
						// getAccuracy() of 0, which means no accuracy, therefore counts as the
						// best.
						firstGuessLocation = thisLocation;
						firstGuessAccuracy = thisAccuracy;
						firstGuessTime = thisTime;
					}
					else if (newLocationWouldBeInFirstGuessTime)
					{
						// Stale fixes are tracked only while no fresh fix exists, and the newest
						// one wins. Accuracy stays at MAX_VALUE, so the test below fails and an
						// update is requested.
						firstGuessLocation = thisLocation;
						firstGuessTime = thisTime;
					}
				}
			}
			// if we have a first guess, circulate it
			if (firstGuessLocation != null)
			{
				// cancel any geocode request & get a new one
				if (geocoderTask != null)
					geocoderTask.cancel(true);
				geocoderTask = new GeocoderTask();
				// The fresh fix cancels this task when it arrives, so its result can't overwrite
				// the newer one.
				geocoderTask.executeInParallel(firstGuessLocation);

			}
            /* alright! now that we have a first guess, time to test it
             * firstly if it was found in the correct time window and
             * secondly if it was found to the correct degree of accuracy
             * then we're done here otherwise we have to escalate.
             */
			if (firstGuessTime >= firstGuessMinimumTime && !(firstGuessAccuracy > MINIMUM_DISTANCE_ACCURACY))
				locationIsAlreadyGood = true;
				// alright, we are going to have to escalate
			else
			{
				// set up an intent filter & register a receiver to catch the update
				IntentFilter locIntentFilter = new IntentFilter(BROADCAST_ACTION_INTERNAL_SINGLE_LOCATION_UPDATE);
				// check that we have providers that meet the criteria
				if (locationManager.getProviders(criteria, true).size() > 0)
				{
					// The receiver is registered on the caller's context and removes itself after
					// the first fix.
					context.registerReceiver(singleUpdateReceiver, locIntentFilter);
					// save that we are updating & fire off a new request for location
					isUpdating = true;
					locationManager.requestSingleUpdate(criteria, pendingUpdateIntent);
				}
				// final result, not found
				locationIsAlreadyGood = false;
			}
		}
		// complete with result
		return locationIsAlreadyGood;
	}

	/**
	 * Leaves the last reported position and isAvailable unchanged.
	 */
	public void cancelAllRequests()
	{
		// a pending single update's receiver goes too, so that a new request registers it once
		if (isUpdating)
			context.unregisterReceiver(singleUpdateReceiver);
		// update stuff
		isUpdating = false;
		if (geocoderTask != null)
			geocoderTask.cancel(true);
		// remove any updates that may be pending
		locationManager.removeUpdates(pendingUpdateIntent);
	}

	public boolean isAvailable()
	{
		return isAvailable;
	}

	public boolean isUpdating()
	{
		return isUpdating;
	}

	/**
	 * Emits nothing until the first geocode has completed. A null name removes the "address" key
	 * from the JSON, because put with null deletes the key.
	 */
	public void enumerateCookies(Consumer onConsumer)
	{
		if (isAvailable)
		{
			try
			{
				JSONObject cookie = new JSONObject();
				cookie.put("latitude", latitude);
				cookie.put("longitude", longitude);
				cookie.put("address", name);
				onConsumer.setCookie("dtg-location", cookie.toString(), true);
			}
			catch (JSONException e)
			{
				Log.w(LOG_TAG, e);
			}
		}
	}

	public android.location.Location getAndroidLocation()
	{
		// Carries only provider, latitude and longitude, with no time or accuracy. The provider is
		// null before the first fix.
		android.location.Location l = new android.location.Location(provider);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public String getName()
	{
		return name;
	}

	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context c, Intent i)
		{
			// extract the location from the broadcast
			android.location.Location location = (android.location.Location) i.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
			// a provider change carries no location: keep waiting for the fix
			if (location == null)
				return;
			// unregister this receiver, as it is
			// no longer needed
			c.unregisterReceiver(singleUpdateReceiver);
			// cancel any geocode request & get a new one
			if (geocoderTask != null)
				geocoderTask.cancel(true);
			// Replaces any geocode started from the cached guess, so the fresh fix wins.
			geocoderTask = new GeocoderTask();
			geocoderTask.executeInParallel(location);
			// no longer updating, remove the pending request
			isUpdating = false;
			locationManager.removeUpdates(pendingUpdateIntent);
		}
	};

	/**
	 * Asks the server's /geo endpoint for an address. Each request gets a new task.
	 */
	private class GeocoderTask extends RetrieveJSONTask
	{
		private android.location.Location location;

		private String getGeoCoordinatesUrl()
		{
			LocationUtil locationUtil = new LocationUtil();
			return "/geo?" + locationUtil.getLatitudeAndLongitudeParameters(location);
		}

		public void executeInParallel(android.location.Location location)
		{
			this.location = location;
			// Requires the shared Configuration to exist before any geocode starts.
			super.executeInParallel(Configuration.getSharedConfiguration().getBaseURL() + getGeoCoordinatesUrl());
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			// Cancelled tasks drop their result, so an older request never overwrites a newer
			// position.
			if (!isCancelled())
			{
				// we have a location so report success
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				provider = location.getProvider();
				isAvailable = true;
				name = null;
				if (result != null && result.has("address"))
				{
					try
					{
						String resultName = result.getString("address");
						// An empty address is treated as no address.
						if (resultName.length() > 0)
							name = resultName;
					}
					catch (JSONException e)
					{
						Log.w(LOG_TAG, e);
					}
				}
				// if we are the shared location, broadcast this update
				if (Location.this == sharedLocation)
				{
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_ACTION_SHARED_LOCATION_UPDATED));
				}
			}
		}
	}
}
