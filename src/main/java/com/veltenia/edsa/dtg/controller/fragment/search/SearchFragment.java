package com.veltenia.edsa.dtg.controller.fragment.search;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.adapter.AutocompleteAdapter;
import com.veltenia.edsa.dtg.listing_actions.ListingActionIntentFactory;
import com.veltenia.edsa.dtg.listing_actions.ListingActionIntentsEnum;
import com.veltenia.edsa.dtg.listing_actions.exception.ActionIntentCreationException;
import com.veltenia.edsa.dtg.model.Location;
import com.veltenia.edsa.dtg.model.Search;
import com.veltenia.edsa.dtg.task.TimeoutDialogTask;
import com.veltenia.edsa.dtg.view.view_holder.SearchFragmentViewHolder;

public class SearchFragment extends Fragment
	implements TextView.OnEditorActionListener, View.OnClickListener {

	private static final long LOCATION_INTERVAL = 1000;
	private static final long LOCATION_TIMEOUT = 10 * 1000;
	
	/**
	 * Receives a search request that has passed validation, and the notice that a call to "1850"
	 * has been started.
	 */
	public interface Listener {
		void onSearchFragmentRequestedSearch(Search search);
		void onCall1850();
	}
	
	/**
	 * View holder.
	 */
	
	protected SearchFragmentViewHolder searchFragmentViewHolder;

	/**
	 * Listener for search-related events.
	 */
	
	private Listener listener;

	/**
	 * Location text.
	 */
	
	private SpannableStringBuilder locationText;
	
	/**
	 * Listens for location changes.
	 */
	
	private BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			updateLocation();
		}
	};
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		
		// Create view holder
		
		
		searchFragmentViewHolder = new SearchFragmentViewHolder(view);
		
		// Prevent clicks 'going through' background (causing
		// actions to occur on 'underlying' view).
		
		view.setClickable(true);
		
		// Initialize controls
		
		initializeControls();
		
		return view;
	}
	
	/**
	 * Initialize controls.
	 */
	
	protected void initializeControls() {
		
		// Listen for click on search button
		
		searchFragmentViewHolder.getFragmentSearchButtonSearch().setOnClickListener(this);
		
		// Autocomplete / radio buttons
		
		Context context = getActivity();

		searchFragmentViewHolder.getFragmentSearchTextviewWhat().setAdapter(new AutocompleteAdapter(context, R.layout.item_autocomplete_what, AutocompleteAdapter.TYPE_WHAT));
		searchFragmentViewHolder.getFragmentSearchTextviewWhat().setOnEditorActionListener(this);
		
		// Initialize auto complete
		
		rebuildLocationText();

		// rebuildLocationText runs first so the adapter gets the current location text as its
		// first entry.
		searchFragmentViewHolder.getFragmentSearchTextviewWhere().setAdapter(new AutocompleteAdapter(context, R.layout.item_autocomplete_where, AutocompleteAdapter.TYPE_WHERE, locationText));
		searchFragmentViewHolder.getFragmentSearchTextviewWhere().setOnEditorActionListener(this);
		searchFragmentViewHolder.getFragmentSearchTextviewWhere().setUseFirstResult(true);
		
		// Scope buttons

		searchFragmentViewHolder.getFragmentSearchRadiobuttonBusinesses().setCheckedAndUncheckedDrawablesWithText(
				new int[] { 
						R.drawable.type_business_selected, 
						R.drawable.type_business },
						new int[] {
								R.string.scope_businesses,
								R.string.scope_businesses });
		searchFragmentViewHolder.getFragmentSearchRadiobuttonPeople().setCheckedAndUncheckedDrawablesWithText(
				new int[] { 
						R.drawable.type_personal_selected, 
						R.drawable.type_personal },
						new int[] {
								R.string.scope_people, 
								R.string.scope_people });
		
        // If no location request could be started, leave current-location mode and show an empty
        // field for free text.
        if(!Location.getSharedLocation().requestLastBestLocationAndTriggerSingleUpdate()) {
            searchFragmentViewHolder.getFragmentSearchTextviewWhere().setText("");
            searchFragmentViewHolder.getFragmentSearchTextviewWhere().setUseFirstResult(false);
        }

        if(getResources().getBoolean(R.bool.display_1850_banner)) {
            // Set-up for 1850.
            if(searchFragmentViewHolder.getCall1850Button() != null) {
                searchFragmentViewHolder.getCall1850Button().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        call1850();
                    }
                });
            }
        } else {
            // Hide 1850 banner.
            if(searchFragmentViewHolder.getCall1850Button() != null) {
                // INVISIBLE rather than GONE keeps the banner's space in the layout.
                searchFragmentViewHolder.getCall1850Button().setVisibility(View.INVISIBLE);
            }
        }

	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */

	@Override
	public void onStart() {
		super.onStart();
		
		// Paired with the unregister in onStop, so location broadcasts are handled only while
		// started.
		LocalBroadcastManager.getInstance(getActivity())
			.registerReceiver(locationBroadcastReceiver, 
					new IntentFilter(Location.BROADCAST_ACTION_SHARED_LOCATION_UPDATED));
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	
	@Override
	public void onStop() {
		super.onStop();

		LocalBroadcastManager.getInstance(getActivity())
			.unregisterReceiver(locationBroadcastReceiver);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuild location name text
		
		rebuildLocationText();
	}

	/**
	 * Rebuild location text so that it's up to date.
	 */
	
	private void rebuildLocationText() {
		
		// getText, getResources and getActivity need an attached activity. When not added,
		// locationText keeps its previous value, which is null before the first successful build.
		if(isAdded()) {

			CharSequence sharedLocationName = Location.getSharedLocation().getName();
			
			// Layout for the "Where" field in "current location" mode.
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder("  " + (null != sharedLocationName ? sharedLocationName : getText(R.string.where_current_location)));
			// The first of the two leading spaces becomes the location icon and the second
			// separates it from the name, so "  Home" shows as icon, space, "Home".
			stringBuilder.setSpan(new ImageSpan(getActivity(), R.drawable.location, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Tints the whole text, icon included; INCLUSIVE_EXCLUSIVE lets text inserted at the
			// start take the colour too.
			stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 0, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	
			locationText = stringBuilder;
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 */
	
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

		// If user hits enter in "what" field,
		// move focus to the "where" field.
		
		if(textView == searchFragmentViewHolder.getFragmentSearchTextviewWhat()) {
			searchFragmentViewHolder.getFragmentSearchTextviewWhere().requestFocus();
		}
		
		// Otherwise assume that user is ready to search...
		
		else {
			search();
		}

		// Returning true consumes the action, so the keyboard's default handling does not also
		// run.
		return true;
	}
	
	/**
	 * Set search details.
	 * 
	 * @param search
	 */
	
	public void setSearch(Search search) {
		
		// If no search is specified
		
		if(null == search) {
			
			// Clear everything

			searchFragmentViewHolder.getFragmentSearchTextviewWhat().setText("");
			// A cleared search goes back to current-location mode with the business scope.
			searchFragmentViewHolder.getFragmentSearchTextviewWhere().setUseFirstResult(true);
			searchFragmentViewHolder.getFragmentSearchRadiogroupType().check(R.id.fragment_search_radiobutton_businesses);
		}
		else {
			
			searchFragmentViewHolder.getFragmentSearchTextviewWhat().setText(search.getWhat());
	
			// If "where" text is not defined
			
			if(TextUtils.isEmpty(search.getWhere())) {
				
				// If current location provided
				
				if(null != search.getLocation()) {
					// An empty "where" with a location means a current-location search.
					searchFragmentViewHolder.getFragmentSearchTextviewWhere().setUseFirstResult(true);
				}
				else {
					searchFragmentViewHolder.getFragmentSearchTextviewWhere().setUseFirstResult(false);						
					searchFragmentViewHolder.getFragmentSearchTextviewWhere().setText("");
				}
			}
			else {
				searchFragmentViewHolder.getFragmentSearchTextviewWhere().setUseFirstResult(false);
				searchFragmentViewHolder.getFragmentSearchTextviewWhere().setText(search.getWhere());
			}
	
			// A white pages search is a person search
			
			searchFragmentViewHolder.getFragmentSearchRadiogroupType().check(
					search.getType() == Search.TYPE_WHITE_PAGES ? 
							R.id.fragment_search_radiobutton_people : 
							R.id.fragment_search_radiobutton_businesses);
			
			// Set cursors at end of each text
			
			Editable text = searchFragmentViewHolder.getFragmentSearchTextviewWhat().getText();
			if(null != text) {
				searchFragmentViewHolder.getFragmentSearchTextviewWhat().setSelection(text.length());
			}
	
			text = searchFragmentViewHolder.getFragmentSearchTextviewWhere().getText();
			if(null != text) {
				searchFragmentViewHolder.getFragmentSearchTextviewWhere().setSelection(text.length());
			}
			
			// Force dismissal of auto complete lists
	
			searchFragmentViewHolder.getFragmentSearchTextviewWhat().dismissDropDown();
			// The setText calls above can open suggestion lists, so they are closed here.
			searchFragmentViewHolder.getFragmentSearchTextviewWhere().dismissDropDown();
		}
	}
	
	/**
	 * Enable / disable search.
	 * 
	 * @param enabled
	 */
	
	public void setEnabled(boolean enabled) {
		searchFragmentViewHolder.getFragmentSearchTextviewWhat().setEnabled(enabled);
		searchFragmentViewHolder.getFragmentSearchTextviewWhere().setEnabled(enabled);
		searchFragmentViewHolder.getFragmentSearchButtonSearch().setEnabled(enabled);		
	}
	
	/**
	 * Set listener
	 * 
	 * @param listener
	 */
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Update location.
	 */
	
	private void updateLocation() {
		
		rebuildLocationText();
		
		// Pass this to autocomplete dropdown.
		
		((AutocompleteAdapter)searchFragmentViewHolder.getFragmentSearchTextviewWhere().getAdapter()).setFirstResult(locationText);

		// If first option is being used
		
		if(searchFragmentViewHolder.getFragmentSearchTextviewWhere().isUsingFirstResult()) {
			// Only overwrites the field in current-location mode, so a place the user typed is
			// kept.
			searchFragmentViewHolder.getFragmentSearchTextviewWhere().setText(locationText);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	
	@Override
	public void onClick(View view) {
		search();
	}
	

	/**
	 * Wait for a location before searching.
	 */
	
	private void waitForLocation() {

		// With these constants the location is checked once per interval of 1000 for up to 10 *
		// 1000, so at most ten checks before giving up.
		new TimeoutDialogTask(getActivity(), LOCATION_INTERVAL, LOCATION_TIMEOUT, R.string.waiting_for_location) {
			
			@Override
			protected boolean isSuccessfulAfterIntervalElapsed() {
				return Location.getSharedLocation().isAvailable();
			}

			@Override
			protected void onFinished(boolean wasSuccessful) {
				
				if(wasSuccessful) {
					// Runs full validation again rather than calling the listener directly, so a
					// "what" field cleared meanwhile still produces the error.
					search();
				}
				else {
					showError(R.string.location_timeout);
				}
			}		

		}.executeInParallel();
	}

	/**
	 * Show error dialog.
	 * 
	 * @param messageResourceId
	 */
	
	private void showError(int messageResourceId) {
		
		new AlertDialog.Builder(getActivity())
		.setMessage(getText(messageResourceId))
		.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
			}
		})
		.show();
	}
	

	public Search getSearch() {
		// Yellow pages search businesses, white pages search people
		int searchType = 
			searchFragmentViewHolder.getFragmentSearchRadiogroupType().getCheckedRadioButtonId() == R.id.fragment_search_radiobutton_businesses ? 
					Search.TYPE_YELLOW_PAGES : 
					Search.TYPE_WHITE_PAGES;

		// Initialize search

		CharSequence what = searchFragmentViewHolder.getFragmentSearchTextviewWhat().getText();
		// Empty or null text becomes "" so toString() below has a value to work on.
		if(TextUtils.isEmpty(what)) {
			what = "";
		}

		CharSequence where = searchFragmentViewHolder.getFragmentSearchTextviewWhere().getText();
		if(TextUtils.isEmpty(where)) {
			where = "";
		}

		Search search;

		// If search with current location
		
		if(searchFragmentViewHolder.getFragmentSearchTextviewWhere().isUsingFirstResult()) {
			// In current-location mode the "where" text is ignored, even though it shows the
			// location name.
			search = new Search(
					searchType, 
					what.toString(), 
					Location.getSharedLocation().getAndroidLocation());
		}
		
		// Otherwise search with what / where
		
		else {
			search = new Search(
					searchType, 
					what.toString(), 
					where.toString());				
		}
		
		return search;
	}

	/**
	 * Search.
	 * 
	 * @return False if the search was not requested.
	 */
	
	public boolean search() {
		boolean result = false;
		
		// Validate and configure search

		// If what is not specified
		
		if(TextUtils.isEmpty(searchFragmentViewHolder.getFragmentSearchTextviewWhat().getText())) {
			showError(R.string.what_unspecified);
		}
		
		//  If we're searching with current location and location is unavailable
		
		else if(searchFragmentViewHolder.getFragmentSearchTextviewWhere().isUsingFirstResult() && 
				!Location.getSharedLocation().isAvailable()) {
			
			// Request a location update and wait for it
			// to occur - we can't continue without it...
			
			Location.getSharedLocation().requestLastBestLocationAndTriggerSingleUpdate();
			
			// Returns false now, but a successful wait calls search() again, so the listener may
			// still be called later.
			waitForLocation();
		}
		
		// Otherwise we're ready to do stuff...
		
		else {

			// Reached only when "what" is non-empty and either free-text "where" is used or a
			// location is available.
			listener.onSearchFragmentRequestedSearch(getSearch());
			result = true;
		}
		
		return result;
	}

    private boolean call1850() {
        // attempt to trigger the call.
        try {
            // If the intent cannot be built or no app can dial, no call starts and the listener is
            // not told.
            Intent intent = ListingActionIntentFactory.getActionIntent(ListingActionIntentsEnum.CALL, "1850");
            startActivity(intent);
        } catch (ActionIntentCreationException | ActivityNotFoundException e) {
            return false;
        }

        // The listener is told only after startActivity has been called.
        listener.onCall1850();
        return true;
    }

}
