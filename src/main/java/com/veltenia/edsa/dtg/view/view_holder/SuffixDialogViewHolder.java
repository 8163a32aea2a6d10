/*
 * Looks up the suffix dialog's two checkboxes and its close and cancel buttons once from the
 * dialog's view and returns them through getters. An id missing from the view leaves its field
 * null, and a view of a different type makes the constructor fail with ClassCastException.
 */
package com.veltenia.edsa.dtg.view.view_holder;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.veltenia.edsa.dtg.R;

public class SuffixDialogViewHolder {
	private CheckBox debugSuffixCheckbox;
	private CheckBox debugTrackingSuffixCheckbox;
	private Button closeSuffixesDialogButton;
	private Button suffixesDialogCancelButton;

	public SuffixDialogViewHolder(View view) {
		debugSuffixCheckbox = (CheckBox) view.findViewById(R.id.debug_suffix_checkbox);
		debugTrackingSuffixCheckbox = (CheckBox) view.findViewById(R.id.debug_tracking_suffix_checkbox);
		closeSuffixesDialogButton = (Button) view.findViewById(R.id.close_suffixes_dialog_button);
		suffixesDialogCancelButton = (Button) view.findViewById(R.id.suffixes_dialog_cancel_button);
	}

	public CheckBox getDebugSuffixCheckbox() {
		return debugSuffixCheckbox;
	}

	public CheckBox getDebugTrackingSuffixCheckbox() {
		return debugTrackingSuffixCheckbox;
	}

	public Button getCloseSuffixesDialogButton() {
		return closeSuffixesDialogButton;
	}

	public Button getSuffixesDialogCancelButton() {
		return suffixesDialogCancelButton;
	}
}
