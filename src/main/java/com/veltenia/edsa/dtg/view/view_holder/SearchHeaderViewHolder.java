/*
 * Looks up the search header's logo, search button and search text once from the header view and
 * returns them through getters. A missing id leaves its field null, and a view of another type
 * makes the constructor throw ClassCastException.
 */
package com.veltenia.edsa.dtg.view.view_holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.edsa.dtg.R;

public class SearchHeaderViewHolder {
	private ImageView headerLogo;
	private ImageButton headerSearchButtonSearch;
	private TextView headerSearchTextSearch;

	public SearchHeaderViewHolder(View searchHeaderView) {
		headerLogo = (ImageView) searchHeaderView.findViewById(R.id.header_logo);
		headerSearchButtonSearch = (ImageButton) searchHeaderView.findViewById(R.id.header_search_button_search);
		headerSearchTextSearch = (TextView) searchHeaderView.findViewById(R.id.header_search_text_search);
	}

	public ImageView getHeaderLogo() {
		return headerLogo;
	}

	public ImageButton getHeaderSearchButtonSearch() {
		return headerSearchButtonSearch;
	}

	public TextView getHeaderSearchTextSearch() {
		return headerSearchTextSearch;
	}
}
