package com.veltenia.edsa.dtg.controller.activity.web_view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.controller.DTGApplication;
import com.veltenia.edsa.dtg.controller.activity.AbstractDTGActivity;
import com.veltenia.edsa.dtg.controller.activity.home.HomePageActivity;
import com.veltenia.edsa.dtg.controller.fragment.search.PullDownSearchFragment;
import com.veltenia.edsa.dtg.controller.fragment.search.SearchFragment;
import com.veltenia.edsa.dtg.controller.fragment.web.WebViewFragment;
import com.veltenia.edsa.dtg.model.Configuration;
import com.veltenia.edsa.dtg.model.Search;
import com.veltenia.edsa.dtg.util.InternalUrlUtil;
import com.veltenia.edsa.dtg.view.view_holder.SearchHeaderViewHolder;

/**
 * Results screen with a pull-down search over a web view. Internal links open stacked instances; a
 * non-root instance hands new searches back up the stack to the root.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class WebViewWithHeaderActivity extends AbstractDTGActivity implements SearchFragment.Listener, WebViewFragment.Listener, DTGApplication.InternalURLHandler {

	/**
	 * onActivityResult acts only on this request code, used for child instances opened on internal
	 * URLs.
	 */
	public static final int REQUEST_FOR_INTERNAL_PATH = 100;

	public static final String EXTRA_SEARCH = "WebViewWithHeaderActivity.search";
	public static final String EXTRA_PATH = "WebViewWithHeaderActivity.path";
	/**
	 * Absent means false, so only a launcher that sets it true lets an instance load new searches
	 * itself.
	 */
	public static final String EXTRA_IS_SEARCH_ROOT = "WebViewWithHeaderActivity.isSearchRoot";

	// items from the layout
	private PullDownSearchFragment searchFragment;
	private WebViewFragment webViewFragment;
	private ViewGroup overlay;

	private SearchHeaderViewHolder searchHeaderViewHolder;

	/**
	 * Whether we are currently showing the pull down search.
	 */
	private boolean searchFragmentShowing = false;

	/**
	 * True if the page loaded is the top of the search history.
	 */
	private boolean isSearchRoot = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_results);

		searchHeaderViewHolder = new SearchHeaderViewHolder(findViewById(android.R.id.content));

		overlay = (ViewGroup) findViewById(R.id.activity_results_overlay);
		// Overlay and search panel start hidden, so the first toggle opens them.
		overlay.setVisibility(View.GONE);

		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//if the search fragment is visible,
				//this means the user tapped on the overlay
				//so stop showing the search
				if (searchFragmentShowing) {
					toggleSearchFragment();
				}
			}
		});

		// grab a reference to the web view fragment
		webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.activity_results_fragment_webview);

		webViewFragment.setListener(this);

		searchFragment = (PullDownSearchFragment) getSupportFragmentManager().findFragmentById(R.id.activity_results_fragment_search);
		searchFragment.getView().setVisibility(View.GONE);
		searchFragment.setListener(this);

		searchFragment.getPullUpButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleSearchFragment();
			}
		});

		View.OnClickListener toggleSearchClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleSearchFragment();
			}
		};

		searchHeaderViewHolder.getHeaderSearchButtonSearch().setOnClickListener(toggleSearchClickListener);
		searchHeaderViewHolder.getHeaderSearchTextSearch().setOnClickListener(toggleSearchClickListener);

		searchHeaderViewHolder.getHeaderLogo().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleHome();
			}
		});

		// check if this is the first view, or an internal result
		Bundle extras = null == getIntent() ? null : getIntent().getExtras();

		if (null != extras) {
			isSearchRoot = extras.getBoolean(EXTRA_IS_SEARCH_ROOT, false);

			// A path takes priority: when both extras are present, the search only fills the
			// search fragment and the web view loads the path.
			boolean loadingPath = extras.containsKey(EXTRA_PATH);
			if (loadingPath) {
				webViewFragment.loadPath(extras.getString(EXTRA_PATH));
			}

			// look for the search parameter
			Search search = extras.getParcelable(EXTRA_SEARCH);
			if (null != search) {
				searchFragment.setSearch(search);

				if (!loadingPath) {
					webViewFragment.loadSearch(search);
				}
			}
		}
	}

	/**
	 * Toggle the display of the search fragment.
	 */
	private void toggleSearchFragment() {
		// when opening we should make it visible here, rather than when the animation has finished
		if (!searchFragmentShowing) {
			searchFragment.getView().setVisibility(View.VISIBLE);
			overlay.setVisibility(View.VISIBLE);
		}

		// toggle the flag
		searchFragmentShowing = !searchFragmentShowing;

		// Opening slides from one own height above (-1) down to 0; closing runs the reverse. All
		// three animations last 300 ms, so panel and overlay finish together.
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, searchFragmentShowing ? -1f : 0f, Animation.RELATIVE_TO_SELF, searchFragmentShowing ? 0f : -1f);
		translate.setDuration(300);

		AlphaAnimation alpha = new AlphaAnimation(searchFragmentShowing ? 0f : 1f, searchFragmentShowing ? 1f : 0f);
		alpha.setDuration(300);

		AnimationSet animation = new AnimationSet(true);
		// Holds the end frame until onAnimationEnd clears it and sets visibility. On close the
		// panel becomes GONE only then, so it stays visible while sliding out.
		animation.setFillAfter(true);
		animation.addAnimation(alpha);
		animation.addAnimation(translate);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// clear the animation
				searchFragment.getView().clearAnimation();

				// show or hide the fragment
				searchFragment.getView().setVisibility(searchFragmentShowing ? View.VISIBLE : View.GONE);
			}

		});

		searchFragment.getView().startAnimation(animation);

		// toggle the overlay
		AlphaAnimation overlayAlpha = new AlphaAnimation(searchFragmentShowing ? 0f : 1f, searchFragmentShowing ? 1f : 0f);
		overlayAlpha.setDuration(300);
		overlayAlpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// clear the animation
				overlay.clearAnimation();

				// show or hide the overlay
				overlay.setVisibility(searchFragmentShowing ? View.VISIBLE : View.GONE);
			}

		});
		overlay.startAnimation(overlayAlpha);

		// change the enabled state of the views so the overlay kicks in to prevent touch events passing through to the web view.
		overlay.setEnabled(searchFragmentShowing);
		searchFragment.setEnabled(searchFragmentShowing);
	}

	/**
	 * Some new search has been requested.  Set on the fragment, and load a new search
	 *
	 * @param search the requested search
	 * @return true if the search was loaded here, false if it was handed back to the calling activity
	 */
	private boolean handleSearch(Search search) {
		if (!isSearchRoot) {
			// hand the search back to the calling activity
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_SEARCH, search));
			finish();
			return false;
		}

		// show and load the search here
		searchFragment.setSearch(search);
		webViewFragment.loadSearch(search);
		return true;
	}

	@Override
	public void onSearchFragmentRequestedSearch(Search search) {
		// update the views
		toggleSearchFragment();

		// set the search
		handleSearch(search);
	}

	@Override
	public void onCall1850() {
		// nothing
	}

	@Override
	public void onBackPressed() {
		// Back first closes the open search panel instead of leaving the screen.
		if (searchFragmentShowing) {
			toggleSearchFragment();
			return;
		}

		setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_SEARCH, searchFragment.getSearch()));
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Applied after every finish, including the one in handleSearch, so leaving always slides
		// out to the right.
		super.finish();

		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every child started for a result slides in from the right. startActivity in handleHome
		// does not pass through here and sets its own transition.
		super.startActivityForResult(intent, requestCode);

		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A child returns RESULT_OK only from handleSearch, which always attaches the search.
		// Calling handleSearch again here finishes this instance too when it is not the root,
		// passing the search on up to the root.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_FOR_INTERNAL_PATH:
					handleSearch(data.getParcelableExtra(EXTRA_SEARCH));
					break;
			}
		}
	}

	@Override
	public boolean onWebViewFragmentRequestedInternalURL(String URL) {
		// call through to the application to handle the internal URL
		return !((DTGApplication) getApplication()).handleURL(URL, this);
	}

	@Override
	public void handleInternalURL(String URL) {
		// open the url in a new activity, passing on the current search and the path relative to the base URL
		startActivityForResult(
				new Intent(this, WebViewWithHeaderActivity.class)
						.putExtra(EXTRA_SEARCH, searchFragment.getSearch())
						.putExtra(EXTRA_PATH, InternalUrlUtil.fixLeadingSlash(Configuration.getSharedConfiguration().getBaseURL(), URL)), REQUEST_FOR_INTERNAL_PATH
		);
	}

	@Override
	public void handleHome() {
		// CLEAR_TOP with SINGLE_TOP removes the activities above an existing HomePageActivity and
		// reuses it instead of creating another, carrying the current search along.
		startActivity(
				new Intent(this, HomePageActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra(EXTRA_SEARCH, searchFragment.getSearch())
		);

		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void handleBack() {
		// Skips this class's onBackPressed, so it neither closes the search panel nor sets the
		// RESULT_CANCELED intent.
		super.onBackPressed();
	}
}
