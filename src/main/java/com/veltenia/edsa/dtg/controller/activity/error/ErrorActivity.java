/*
 * Shows a fixed error screen: onCreate only runs the base activity setup and inflates the error
 * layout.
 */
package com.veltenia.edsa.dtg.controller.activity.error;

import android.os.Bundle;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.controller.activity.AbstractDTGActivity;

/**
 * Error activity
 */
public class ErrorActivity extends AbstractDTGActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_error);
	}

}
