/*
 * Looks up the home page logo once from the given view and returns it through its getter; the
 * field is null if the view lacks that id.
 */
package com.veltenia.edsa.dtg.view.view_holder;

import android.view.View;
import android.widget.ImageView;

import com.veltenia.edsa.dtg.R;

public class DefaultHeaderViewHolder {
	private ImageView homePageLogo;

	public DefaultHeaderViewHolder(View view) {
		homePageLogo = (ImageView) view.findViewById(R.id.home_page_logo);
	}

	public ImageView getHomePageLogo() {
		return homePageLogo;
	}
}
