/*
 * Holds the controls of a debug settings screen: environment choice, editable URL settings with
 * their labels and buttons, and build and version details. The constructor passes itself and the
 * given view to ButterKnife.inject, which fills every annotated field from that view's hierarchy.
 * The getters then hand out those views to the code that drives the screen.
 */
package com.veltenia.edsa.dtg.view.view_holder;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.veltenia.edsa.dtg.R;

public class DebugActivityViewHolder {
	/**
	 * The fields are package-private and not final so the injector in this package can assign and
	 * reset them directly; each annotation gives the id that the injector looks up.
	 */
	@InjectView(R.id.back_button)
	Button backButton;

	@InjectView(R.id.select_environment_label)
	TextView selectEnvironmentLabel;

	@InjectView(R.id.select_environment_dropdown)
	Spinner selectEnvironmentDropdown;

	@InjectView(R.id.edit_settings_panel)
	RelativeLayout editSettingsPanel;

	@InjectView(R.id.base_url_label)
	TextView baseUrlLabel;

	@InjectView(R.id.base_url_input)
	EditText baseUrlInput;

	@InjectView(R.id.internal_host_pattern_label)
	TextView internalHostPatternLabel;

	@InjectView(R.id.internal_host_pattern_input)
	EditText internalHostPatternInput;

	@InjectView(R.id.url_suffix_label)
	TextView urlSuffixLabel;

	@InjectView(R.id.change_settings_button)
	Button changeSettingsButton;

	@InjectView(R.id.url_suffix_input)
	EditText urlSuffixInput;

	@InjectView(R.id.select_suffixes_button)
	Button selectSuffixesButton;

	@InjectView(R.id.debug_version_version)
	TextView debugVersionVersion;

	@InjectView(R.id.debug_version_date)
	TextView debugVersionDate;

	@InjectView(R.id.debug_version_build_number)
	TextView debugVersionBuildNumber;

	@InjectView(R.id.debug_version_build_tag)
	TextView debugVersionBuildTag;

	@InjectView(R.id.debug_version_svn_revision)
	TextView debugVersionSvnRevision;

	@InjectView(R.id.debug_version_svn_location)
	TextView debugVersionSvnLocation;

	public DebugActivityViewHolder(View view) {
		// Every annotated id must exist in the given view, or binding fails here before any getter
		// is used.
		ButterKnife.inject(this, view);
	}

	/**
	 * Each getter returns its bound view as it is, or null after the injector's reset has run.
	 */
	public Button getBackButton() {
		return backButton;
	}

	public TextView getSelectEnvironmentLabel() {
		return selectEnvironmentLabel;
	}

	public Spinner getSelectEnvironmentDropdown() {
		return selectEnvironmentDropdown;
	}

	public RelativeLayout getEditSettingsPanel() {
		return editSettingsPanel;
	}

	public TextView getBaseUrlLabel() {
		return baseUrlLabel;
	}

	public EditText getBaseUrlInput() {
		return baseUrlInput;
	}

	public TextView getInternalHostPatternLabel() {
		return internalHostPatternLabel;
	}

	public EditText getInternalHostPatternInput() {
		return internalHostPatternInput;
	}

	public TextView getUrlSuffixLabel() {
		return urlSuffixLabel;
	}

	public Button getChangeSettingsButton() {
		return changeSettingsButton;
	}

	public EditText getUrlSuffixInput() {
		return urlSuffixInput;
	}

	public Button getSelectSuffixesButton() {
		return selectSuffixesButton;
	}

	public TextView getDebugVersionVersion() {
		return debugVersionVersion;
	}

	public TextView getDebugVersionDate() {
		return debugVersionDate;
	}

	public TextView getDebugVersionBuildNumber() {
		return debugVersionBuildNumber;
	}

	public TextView getDebugVersionBuildTag() {
		return debugVersionBuildTag;
	}

	public TextView getDebugVersionSvnRevision() {
		return debugVersionSvnRevision;
	}

	public TextView getDebugVersionSvnLocation() {
		return debugVersionSvnLocation;
	}
}
