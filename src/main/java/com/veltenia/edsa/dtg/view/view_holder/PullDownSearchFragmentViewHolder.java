/*
 * Adds the caret-up button to the search screen's controls. It reads the button from the same view
 * after the superclass has bound its own controls.
 */
package com.veltenia.edsa.dtg.view.view_holder;

import android.view.View;
import android.widget.ImageButton;

import com.veltenia.edsa.dtg.R;

public class PullDownSearchFragmentViewHolder extends SearchFragmentViewHolder {
	private ImageButton pullUpButton;

	public PullDownSearchFragmentViewHolder(View view) {
		super(view);
		pullUpButton = (ImageButton) view.findViewById(R.id.fragment_search_caret_up);
	}

	public ImageButton getPullUpButton() {
		return pullUpButton;
	}
}
