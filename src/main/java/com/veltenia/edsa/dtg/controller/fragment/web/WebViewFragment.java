package com.veltenia.edsa.dtg.controller.fragment.web;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.controller.activity.error.ErrorActivity;
import com.veltenia.edsa.dtg.cookies.CookieProducer;
import com.veltenia.edsa.dtg.model.Configuration;
import com.veltenia.edsa.dtg.model.Favourites;
import com.veltenia.edsa.dtg.model.Search;
import com.veltenia.edsa.dtg.util.InternalUrlUtil;
import com.veltenia.edsa.dtg.util.LocationUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * Shows the site in a web view and copies cookies from configuration, location and favourites into
 * the shared CookieManager.
 */
public class WebViewFragment
	extends Fragment
	implements CookieProducer.Consumer {
	// Types ----------------------------------------------------------------------------------------------------------------

	public interface Listener {
		/**
		 * Return true to let this web view load the URL; returning false blocks the load here. The
		 * current URL never reaches the listener.
		 */
		boolean onWebViewFragmentRequestedInternalURL(String URL);
	}

	class DTGWebViewClient
		extends WebViewClient {
		/**
		 * Any load error replaces the whole activity with ErrorActivity. It is hidden first so the
		 * failed page is not shown while the switch happens.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Hide the existing activity
			getActivity().setVisible(false);

			// Open the error activity and close this one
			getActivity().startActivity(new Intent(getActivity(), ErrorActivity.class));
			getActivity().finish();

			Log.e("!!!", "WEBVIEW ERROR: " + description + " (" + errorCode + ")");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			currentURL = url;

			// The overlay covers the page while it loads. The delayed hide is a fallback in case
			// onPageFinished never arrives.
			setOverlayVisible(true);
			hideOverlayAfterDelay();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			setOverlayVisible(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String URL) {
			return !URL.equals(currentURL) && !listener.onWebViewFragmentRequestedInternalURL(URL);
		}
	}

	// Private constants ----------------------------------------------------------------------------------------------------

	private static final String LOG_TAG = "WEBFRAG";

	// Private data ---------------------------------------------------------------------------------------------------------

	private WebView webView;
	private View overlay;
	private String currentURL;
	private Listener listener;
	/**
	 * Tracks the last requested overlay state so repeated calls do not restart the fade.
	 */
	private boolean lastOverlayVisibilityState = false;

	/**
	 * These receivers only receive broadcasts between onStart and onStop.
	 */
	private final BroadcastReceiver configurationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			configurationChanged();
		}
	};
	private final BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			locationChanged();
		}
	};
	private final BroadcastReceiver favouritesBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			favouritesChanged();
		}
	};

	// Public methods -------------------------------------------------------------------------------------------------------

	public void loadSearch(Search search) {
		if (search != null) {
			// The "dev mode" search sends the base URL and URL suffix to the web server
			if ("dev".equals(search.getWhat()) && "mode".equals(search.getWhere())) {
				try {
					loadPath(
						String.format("mobile/apps/set-config/?baseUrl=%s&urlSuffix=%s",
							URLEncoder.encode(Configuration.getSharedConfiguration().getBaseURL(), "UTF-8"),
							URLEncoder.encode(Configuration.getSharedConfiguration().getURLSuffix(), "UTF-8")
						)
					);
				} catch (UnsupportedEncodingException e) {
					Log.w(LOG_TAG, e);
				}
			} else {
				// We are able to handle 2 types of searches: radial searches around a given location and regular searches
				// using the content of the where attribute

				String searchParameters;
				Location location;

				try {
					// Determine if it is a radial or regular search. If the search is radial pass the coordinates to the
					// search handler otherwise pass the search where
					String locationParameters;
					if ((location = search.getLocation()) != null) {
						locationParameters = String.format("searchMethod=RADIAL&locationType=&" + new LocationUtil().getLatitudeAndLongitudeParameters(location));
					} else {
						locationParameters = String.format("searchMethod=REGULAR&where=%s", URLEncoder.encode(search.getWhere(), "UTF-8"));
					}

					// Determine if this is a yellow or white page search
					String searchType;
					// Any type other than yellow pages falls back to white pages.
					if (search.getType() == Search.TYPE_YELLOW_PAGES) {
						searchType = "searchType=YP_SEARCH&entityType=COMPANIES";
					} else {
						searchType = "searchType=WP_SEARCH&entityType=PEOPLE";
					}

					// Build the full set of search parameters
					searchParameters = String.format("forceSearchType=false&what=%s&%s&%s",
						URLEncoder.encode(search.getWhat(), "UTF-8"),
						locationParameters,
						searchType
					);

					// For example, what="pizza", where="city centre", type 1 gives
					// searchForm?forceSearchType=false&what=pizza&searchMethod=REGULAR&where=city+centre&searchType=YP_SEARCH&entityType=COMPANIES.
					loadPath("searchForm?" + searchParameters);
				} catch (UnsupportedEncodingException e) {
					Log.w(LOG_TAG, e);
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the UI
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		if (view != null) {
			// Initialize the webView
			webView = (WebView) view.findViewById(R.id.fragment_webview_webview);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.setWebViewClient(new DTGWebViewClient());

			// Fix the background color
			view.setBackgroundColor(Color.parseColor("#f1f1f1"));
			webView.setBackgroundColor(Color.parseColor("#f1f1f1"));

			// Initialize cookies
			CookieSyncManager.createInstance(getActivity());
			CookieManager.getInstance().setAcceptCookie(true);

			// Set the overlay
			overlay = view.findViewById(R.id.fragment_webview_overlay);
			overlay.setVisibility(View.GONE);

			// Sync up
			configurationChanged();
			locationChanged();
			favouritesChanged();
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
			configurationBroadcastReceiver,
			new IntentFilter(Configuration.BROADCAST_ACTION_SHARED_CONFIGURATION_CHANGED)
		);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
			locationBroadcastReceiver,
			new IntentFilter(com.veltenia.edsa.dtg.model.Location.BROADCAST_ACTION_SHARED_LOCATION_UPDATED)
		);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
			favouritesBroadcastReceiver,
			new IntentFilter(Favourites.BROADCAST_ACTION_FAVOURITES_CHANGED)
		);
	}

	@Override
	public void onStop() {
		super.onStop();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(configurationBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favouritesBroadcastReceiver);
	}

	// We will sync up all the cookies as soon as the configuration, location, or favourites has updated
	public void configurationChanged() {
		// A base URL change moves the cookie domain, which setCookie derives from the base URL.
		// All three sets are re-sent so they land on the new host.
		Configuration.getSharedConfiguration().enumerateCookies(WebViewFragment.this);
		com.veltenia.edsa.dtg.model.Location.getSharedLocation().enumerateCookies(WebViewFragment.this);
		Favourites.getSharedFavourites().enumerateCookies(WebViewFragment.this);
	}

	public void locationChanged() {
		com.veltenia.edsa.dtg.model.Location.getSharedLocation().enumerateCookies(WebViewFragment.this);
	}

	public void favouritesChanged() {
		Favourites.getSharedFavourites().enumerateCookies(WebViewFragment.this);
	}

	/**
	 * Returns true only when navigation started. A URL equal to the one already shown is not
	 * reloaded.
	 */
	public boolean loadPath(String path) {
		boolean loadingStarted = false;

		// Prepare the URL to load
		String URL = Configuration.getSharedConfiguration().getBaseURL()
			+ path
			+ InternalUrlUtil.fixUrlSuffix(path, Configuration.getSharedConfiguration().getURLSuffix());

		// Only load the URL if it is different than the currently displayed URL
		if (!URL.equals(currentURL)) {
			loadingStarted = true;
			currentURL = URL;
			webView.loadUrl(currentURL);
		}

		return loadingStarted;
	}

	/**
	 * Called from the web view client and, by the delayed hide, from the main thread's queue.
	 */
	public synchronized void setOverlayVisible(boolean visible) {
		// The state must be different than the current state

		if (visible != lastOverlayVisibilityState) {
			// Show it now if fading in
			if (visible) {
				// When fading out, the view stays VISIBLE. setFillAfter keeps it at alpha 0
				// afterwards.
				overlay.setVisibility(View.VISIBLE);
			}

			// Set the fade in or out animation
			AlphaAnimation animation = new AlphaAnimation(visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f);
			animation.setDuration(300);
			animation.setFillAfter(true);
			overlay.startAnimation(animation);

			// Update the state
			lastOverlayVisibilityState = visible;
		}
	}

	// CookieProducer.Consumer

	@Override
	public void setCookie(String name, String value, boolean lastCookie) {
		// The finally block still flushes on the last cookie, even if encoding that cookie failed.
		try {
			try {
				String escapedValue = URLEncoder.encode(value, "UTF-8");
				String domain = URI.create(Configuration.getSharedConfiguration().getBaseURL()).getHost();
				CookieManager.getInstance().setCookie(domain, String.format("%s=%s; Domain=%s", name, escapedValue, domain));
			} catch (UnsupportedEncodingException e) {
				Log.w(LOG_TAG, e);
			}
		} finally {
			if (lastCookie) {
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	// Helpers --------------------------------------------------------------------------------------------------------------

	private void hideOverlayAfterDelay() {
		// The task runs on the main thread after 5 seconds, as the overlay's animation must.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				setOverlayVisible(false);
			}
		};
		overlay.postDelayed(task, TimeUnit.SECONDS.toMillis(5));
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
