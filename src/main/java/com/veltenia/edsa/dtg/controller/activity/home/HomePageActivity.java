package com.veltenia.edsa.dtg.controller.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.controller.activity.AbstractDTGActivity;
import com.veltenia.edsa.dtg.controller.activity.debug.DebugActivity;
import com.veltenia.edsa.dtg.controller.activity.web_view.WebViewWithHeaderActivity;
import com.veltenia.edsa.dtg.controller.fragment.search.SearchFragment;
import com.veltenia.edsa.dtg.model.Search;
import com.veltenia.edsa.dtg.model.SwipeEventEnum;
import com.veltenia.edsa.dtg.model.debug.DebugTriggerModel;
import com.veltenia.edsa.dtg.util.SwipeEventUtil;
import com.veltenia.edsa.dtg.view.view_holder.DefaultHeaderViewHolder;

/**
 * Launcher with the search form. A requested search opens the results screen as the search root,
 * and the search it carries back is shown again. Swipes on the logo lead to the debug screen.
 */
public class HomePageActivity extends AbstractDTGActivity implements SearchFragment.Listener {

	private static final int REQUEST_FOR_SEARCH = 200;

	private SearchFragment searchFragment;

	private final DebugTriggerModel debugTriggerModel = new DebugTriggerModel();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.activity_home_fragment_search);
		searchFragment.setListener(this);

		new DefaultHeaderViewHolder(findViewById(android.R.id.content)).getHomePageLogo().setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// A touch too short to be a swipe is not counted.
					SwipeEventEnum swipe = SwipeEventUtil.getSwipeEventEnum(downX, event.getX(), downY, event.getY());
					if (swipe != null && debugTriggerModel.setNextAction(swipe)) {
						startActivity(new Intent(HomePageActivity.this, DebugActivity.class));
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onSearchFragmentRequestedSearch(Search search) {
		startActivityForResult(
				new Intent(this, WebViewWithHeaderActivity.class)
						.putExtra(WebViewWithHeaderActivity.EXTRA_SEARCH, search)
						.putExtra(WebViewWithHeaderActivity.EXTRA_IS_SEARCH_ROOT, true), REQUEST_FOR_SEARCH
		);
	}

	@Override
	public void onCall1850() {
		// nothing
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The results screen hands its search back when the user leaves it.
		if (requestCode == REQUEST_FOR_SEARCH && data != null) {
			searchFragment.setSearch(data.getParcelableExtra(WebViewWithHeaderActivity.EXTRA_SEARCH));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Brought back by the results screen's logo, carrying its search.
		searchFragment.setSearch(intent.getParcelableExtra(WebViewWithHeaderActivity.EXTRA_SEARCH));
	}
}
