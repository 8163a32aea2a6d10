/*
 * Shows a pull-down version of the search panel, using the base fragment's control wiring with a
 * view holder that also exposes a pull-up button.
 */
package com.veltenia.edsa.dtg.controller.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.view.view_holder.PullDownSearchFragmentViewHolder;

public class PullDownSearchFragment extends SearchFragment {

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The holder must be assigned before initializeControls runs, because initializeControls
		// reads searchFragmentViewHolder.
		View view = inflater.inflate(R.layout.fragment_pull_down_search, container, false);
		
		// Create view holder
		
		searchFragmentViewHolder = new PullDownSearchFragmentViewHolder(view);
		
		// Initialize controls
		
		initializeControls();
		
		// Prevent clicks 'going through' background (causing
		// actions to occur on 'underlying' view).
		
		view.setClickable(true);
		
		return view;
	}
	
	public ImageButton getPullUpButton() {
		// The cast holds only once onCreateView has set the holder; calling this earlier
		// dereferences a null holder.
		return ((PullDownSearchFragmentViewHolder)searchFragmentViewHolder).getPullUpButton();
	}
}
