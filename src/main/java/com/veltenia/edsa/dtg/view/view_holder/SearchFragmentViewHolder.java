/*
 * Looks up the search screen's controls once from the given view and returns them through getters.
 * These are the two clearable autocomplete fields, the search button, the type radio group with
 * its two custom radio buttons, and a banner button. Callers get the same view instances on every
 * call.
 */
package com.veltenia.edsa.dtg.view.view_holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.view.ClearableAutoCompleteTextView;
import com.veltenia.edsa.dtg.view.PseudoAwareRadioButton;

public class SearchFragmentViewHolder {
	private ClearableAutoCompleteTextView fragmentSearchTextviewWhat;
	private ClearableAutoCompleteTextView fragmentSearchTextviewWhere;
	private ImageButton fragmentSearchButtonSearch;
	private RadioGroup fragmentSearchRadiogroupType;
	private PseudoAwareRadioButton fragmentSearchRadiobuttonBusinesses;
	private PseudoAwareRadioButton fragmentSearchRadiobuttonPeople;
	private ImageButton call1850Button;

	public SearchFragmentViewHolder(View view) {
		// These casts require the layout to declare these ids with the custom view classes, or
		// construction throws ClassCastException; an absent id leaves its field null.
		fragmentSearchTextviewWhat = (ClearableAutoCompleteTextView) view.findViewById(R.id.fragment_search_textview_what);
		fragmentSearchTextviewWhere = (ClearableAutoCompleteTextView) view.findViewById(R.id.fragment_search_textview_where);
		fragmentSearchButtonSearch = (ImageButton) view.findViewById(R.id.fragment_search_button_search);
		fragmentSearchRadiogroupType = (RadioGroup) view.findViewById(R.id.fragment_search_radiogroup_type);
		// Both radio buttons are looked up only inside the radio group, so they must be its
		// descendants. If the group is missing from the view, this call throws
		// NullPointerException.
		fragmentSearchRadiobuttonBusinesses = (PseudoAwareRadioButton) fragmentSearchRadiogroupType.findViewById(R.id.fragment_search_radiobutton_businesses);
		fragmentSearchRadiobuttonPeople = (PseudoAwareRadioButton) fragmentSearchRadiogroupType.findViewById(R.id.fragment_search_radiobutton_people);
		call1850Button = (ImageButton) view.findViewById(R.id.banner_1850);
	}

	public ClearableAutoCompleteTextView getFragmentSearchTextviewWhat() {
		return fragmentSearchTextviewWhat;
	}

	public ClearableAutoCompleteTextView getFragmentSearchTextviewWhere() {
		return fragmentSearchTextviewWhere;
	}

	public ImageButton getFragmentSearchButtonSearch() {
		return fragmentSearchButtonSearch;
	}

	public RadioGroup getFragmentSearchRadiogroupType() {
		return fragmentSearchRadiogroupType;
	}

	public PseudoAwareRadioButton getFragmentSearchRadiobuttonBusinesses() {
		return fragmentSearchRadiobuttonBusinesses;
	}

	public PseudoAwareRadioButton getFragmentSearchRadiobuttonPeople() {
		return fragmentSearchRadiobuttonPeople;
	}

	public ImageButton getCall1850Button() {
		return call1850Button;
	}
}
