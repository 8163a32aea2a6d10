/*
 * Debug screen for choosing a backend environment, editing its base URL, internal host pattern and
 * URL suffix, and viewing build version details. The environment name is kept in the shared
 * Configuration, while the URLs and suffix go through ConfigurationService. Picking a non-CUSTOM
 * environment copies that environment's defaults into the service and then into the inputs.
 * Editing the base URL switches the environment to CUSTOM. The change button saves the inputs and
 * shows the resulting values in a dialog.
 */
package com.veltenia.edsa.dtg.controller.activity.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.controller.activity.AbstractDTGActivity;
import com.veltenia.edsa.dtg.model.Configuration;
import com.veltenia.edsa.dtg.model.Environment;
import com.veltenia.edsa.dtg.model.VersionInfo;
import com.veltenia.edsa.dtg.model.debug.UrlSuffixEnum;
import com.veltenia.edsa.dtg.service.configuration.ConfigurationService;
import com.veltenia.edsa.dtg.service.configuration.ConfigurationServiceImpl;
import com.veltenia.edsa.dtg.view.view_holder.DebugActivityViewHolder;
import com.veltenia.edsa.dtg.view.view_holder.SuffixDialogViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class DebugActivity extends AbstractDTGActivity {

	private ConfigurationService configurationService;

	/**
	 * Stays true only until the first onItemSelected call, so the selection reported when the
	 * screen opens shows no toast; later non-CUSTOM picks do.
	 */
	private boolean environmentSelectorLoad = true;

	private DebugActivityViewHolder viewHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_debug);

		viewHolder = new DebugActivityViewHolder(findViewById(android.R.id.content));

		configurationService = new ConfigurationServiceImpl();

		// Converts the environment name stored in the shared configuration back to an enum value;
		// its name() is then used to find the matching dropdown entry.
		Environment environment = Environment.getInstanceByName(Configuration.getSharedConfiguration().getEnvironment());

		// The dropdown is positioned here, before bindEvents attaches its selection listener.
		setEnvironmentValue(environment.name());

		setVersionValues(configurationService.getVersionInfo());

		bindEvents();
	}

	private void bindEvents() {
		bindSelectEnvironmentEvents();

		bindChangeBaseUrlEvent();

		bindChangeButtonClickEvent();

		bindSelectSuffixesButtonClickEvent();

		bindBackButtonClickEvent();
	}

	private void bindChangeBaseUrlEvent() {
		viewHolder.getBaseUrlInput().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Only edits that replace or delete existing text with a different length count.
				// Deleting one char (before 1, count 0) applies. Typing into a gap (before 0) and
				// overwriting 3 chars with 3 (before 3, count 3) are ignored. So is updateInputs
				// writing the stored URL back, which would otherwise turn every chosen environment
				// into CUSTOM.
				if (before != 0 && count != before && !s.toString().equals(configurationService.getBaseUrl())) {
					// Only the base URL is saved at once; the host pattern and suffix inputs are
					// not saved until the change button is pressed.
					configurationService.setBaseUrl(s.toString());

					setCurrentEnvironment(Environment.CUSTOM);

					// Moving the dropdown to CUSTOM reaches onItemSelected, which refills the
					// inputs from the service, which already holds this text.
					setEnvironmentValue(Environment.CUSTOM.name());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// empty
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// empty
			}
		});
	}

	private void bindBackButtonClickEvent() {
		viewHolder.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void bindSelectSuffixesButtonClickEvent() {
		viewHolder.getSelectSuffixesButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectSuffixesDialog(v);
			}
		});
	}

	/**
	 * The close button turns the checked boxes into the suffix input text, and cancel leaves the
	 * input as it was. Neither button writes the suffix to the service.
	 */
	private void showSelectSuffixesDialog(View v) {
		final Dialog dialog = new Dialog(v.getContext());

		View view = getLayoutInflater().inflate(R.layout.suffix_dialog, null);

		dialog.setContentView(view);

		dialog.setTitle(R.string.suffix_dialog_title);

		dialog.getWindow().setBackgroundDrawableResource(R.color.activity_background);

		final SuffixDialogViewHolder suffixDialogViewHolder = new SuffixDialogViewHolder(view);

		suffixDialogViewHolder.getCloseSuffixesDialogButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DEBUG is added before DEBUG_TRACKING, so the joined suffix always has the same
				// order whichever boxes are checked.
				List<UrlSuffixEnum> selectedSuffixes = new ArrayList<>();

				if (suffixDialogViewHolder.getDebugSuffixCheckbox().isChecked()) {
					selectedSuffixes.add(UrlSuffixEnum.DEBUG);
				}

				if (suffixDialogViewHolder.getDebugTrackingSuffixCheckbox().isChecked()) {
					selectedSuffixes.add(UrlSuffixEnum.DEBUG_TRACKING);
				}

				// Replaces the whole suffix field, including anything typed into it by hand.
				setCustomSuffix(selectedSuffixes);

				dialog.dismiss();
			}
		});

		suffixDialogViewHolder.getSuffixesDialogCancelButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void bindChangeButtonClickEvent() {
		viewHolder.getChangeSettingsButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) DebugActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// The environment comes from the dropdown's current item, not from the shared
				// configuration.
				Environment selectedEnvironment = Environment.getInstanceByName((String) viewHolder.getSelectEnvironmentDropdown().getSelectedItem());

				// For non-CUSTOM environments, the URL and host pattern already set by
				// setEnvironmentDefaultSettings stay in place. Only the suffix input is saved.
				if (Environment.CUSTOM.equals(selectedEnvironment)) {
					setBaseUrl();

					setInternalHostPattern();
				}

				setUrlSuffix();

				// The dialog reads the values back from the service, so it shows what was stored
				// rather than the raw inputs.
				alertCustomSettings();
			}
		});
	}

	private void bindSelectEnvironmentEvents() {
		viewHolder.getSelectEnvironmentDropdown().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Environment selectedEnvironment = Environment.getInstanceByName((String) viewHolder.getSelectEnvironmentDropdown().getSelectedItem());

				// CUSTOM keeps whatever URLs the service already holds and only refreshes the
				// inputs. Any other environment first overwrites them with its defaults.
				if (Environment.CUSTOM.equals(selectedEnvironment)) {
					setCurrentEnvironment(selectedEnvironment);

					updateInputs();
				} else {
					setCurrentEnvironment(selectedEnvironment);

					setEnvironmentDefaultSettings(selectedEnvironment);

					// This also resets the suffix field to the stored suffix, so unsaved suffix
					// edits are lost.
					updateInputs();

					if (!environmentSelectorLoad) {
						Toast toast = Toast.makeText(view.getContext(), "Environment set to " + selectedEnvironment.name(), 5);

						toast.show();
					}
				}

				environmentSelectorLoad = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Joins each selected suffix's parameter with "&". For example, if DEBUG gives a and
	 * DEBUG_TRACKING gives b, both checked yields "a&b", one checked yields just its parameter,
	 * and none yields an empty field.
	 */
	private void setCustomSuffix(List<UrlSuffixEnum> suffixList) {
		if (suffixList.size() > 0) {
			List<String> suffixParameters = new ArrayList<>();

			for (UrlSuffixEnum urlSuffix : suffixList) {
				suffixParameters.add(urlSuffix.getParameter());
			}

			viewHolder.getUrlSuffixInput().setText(StringUtils.join(suffixParameters, "&"));
		} else {
			viewHolder.getUrlSuffixInput().setText("");
		}
	}

	private void alertCustomSettings() {
		// The resource string is filled with three arguments in the order base URL, internal host
		// pattern, suffix, so its placeholders must follow that order.
		String customSettingsMessage = String.format(getResources().getString(R.string.custom_environment_settings),
			configurationService.getBaseUrl(),
			configurationService.getInternalHostPattern(),
			configurationService.getUrlSuffix()
		);

		new AlertDialog.Builder(DebugActivity.this)
			.setTitle("Changed environment settings")
			.setMessage(customSettingsMessage)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				// The OK button only closes the dialog and changes nothing.
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}

	/**
	 * Stores the enum's name; onCreate resolves it back with getInstanceByName.
	 */
	private void setCurrentEnvironment(Environment selectedEnvironment) {
		Configuration.getSharedConfiguration().setEnvironment(selectedEnvironment.name());
	}

	/**
	 * Copies the environment's default base URL and internal host into the service, replacing any
	 * custom values.
	 */
	private void setEnvironmentDefaultSettings(Environment selectedEnvironment) {
		configurationService.setBaseUrl(selectedEnvironment.getBaseUrl());

		configurationService.setInternalHostPattern(selectedEnvironment.getInternalHost());
	}

	/**
	 * Setting the base URL text fires the TextWatcher in bindChangeBaseUrlEvent.
	 */
	private void updateInputs() {
		viewHolder.getBaseUrlInput().setText(configurationService.getBaseUrl());

		viewHolder.getInternalHostPatternInput().setText(configurationService.getInternalHostPattern());

		viewHolder.getUrlSuffixInput().setText(configurationService.getUrlSuffix());
	}

	/**
	 * Depends on the dropdown's entries matching the enum names exactly, since the position is
	 * looked up by the name string.
	 */
	private void setEnvironmentValue(String name) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) viewHolder.getSelectEnvironmentDropdown().getAdapter();

		viewHolder.getSelectEnvironmentDropdown().setSelection(adapter.getPosition(name));
	}

	/**
	 * Copies the input text into the service as typed, including an empty string.
	 */
	private void setInternalHostPattern() {
		configurationService.setInternalHostPattern(viewHolder.getInternalHostPatternInput().getText().toString());
	}

	private void setBaseUrl() {
		configurationService.setBaseUrl(viewHolder.getBaseUrlInput().getText().toString());
	}

	private void setUrlSuffix() {
		configurationService.setUrlSuffix(viewHolder.getUrlSuffixInput().getText().toString());
	}

	/**
	 * Fills the six version fields of the screen from the service's VersionInfo.
	 */
	private void setVersionValues(VersionInfo versionInfo) {
		viewHolder.getDebugVersionVersion().setText(versionInfo.getVersion());

		viewHolder.getDebugVersionDate().setText(versionInfo.getDate());

		viewHolder.getDebugVersionBuildNumber().setText(versionInfo.getBuildNumber());

		viewHolder.getDebugVersionBuildTag().setText(versionInfo.getBuildTag());

		viewHolder.getDebugVersionSvnRevision().setText(versionInfo.getSvnRevision());

		viewHolder.getDebugVersionSvnLocation().setText(versionInfo.getSvnLocation());
	}

}
