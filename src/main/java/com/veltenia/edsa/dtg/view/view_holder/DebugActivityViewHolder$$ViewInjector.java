/*
 * Binds each field of DebugActivityViewHolder to a view looked up by id, and later releases them.
 * ButterKnife.inject, called from the holder's constructor, finds this class by its name and calls
 * inject; reset drops every reference. Lookups use findRequiredView, so an id that is absent from
 * the source fails the binding with an error carrying the given field description. Each found view
 * is then cast to its field's type, so a view of another type throws ClassCastException.
 */
package com.veltenia.edsa.dtg.view.view_holder;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltenia.edsa.dtg.R;

public class DebugActivityViewHolder$$ViewInjector {
  /**
   * The finder decides how source is searched, for example as a View or an Activity. The single
   * local is reused for each lookup before its cast.
   */
  public static void inject(ButterKnife.Finder finder, final DebugActivityViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = (Button) view;
    view = finder.findRequiredView(source, R.id.select_environment_label, "field 'selectEnvironmentLabel'");
    target.selectEnvironmentLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.select_environment_dropdown, "field 'selectEnvironmentDropdown'");
    target.selectEnvironmentDropdown = (Spinner) view;
    view = finder.findRequiredView(source, R.id.edit_settings_panel, "field 'editSettingsPanel'");
    target.editSettingsPanel = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.base_url_label, "field 'baseUrlLabel'");
    target.baseUrlLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.base_url_input, "field 'baseUrlInput'");
    target.baseUrlInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.internal_host_pattern_label, "field 'internalHostPatternLabel'");
    target.internalHostPatternLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.internal_host_pattern_input, "field 'internalHostPatternInput'");
    target.internalHostPatternInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.url_suffix_label, "field 'urlSuffixLabel'");
    target.urlSuffixLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.change_settings_button, "field 'changeSettingsButton'");
    target.changeSettingsButton = (Button) view;
    view = finder.findRequiredView(source, R.id.url_suffix_input, "field 'urlSuffixInput'");
    target.urlSuffixInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.select_suffixes_button, "field 'selectSuffixesButton'");
    target.selectSuffixesButton = (Button) view;
    view = finder.findRequiredView(source, R.id.debug_version_version, "field 'debugVersionVersion'");
    target.debugVersionVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.debug_version_date, "field 'debugVersionDate'");
    target.debugVersionDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.debug_version_build_number, "field 'debugVersionBuildNumber'");
    target.debugVersionBuildNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.debug_version_build_tag, "field 'debugVersionBuildTag'");
    target.debugVersionBuildTag = (TextView) view;
    view = finder.findRequiredView(source, R.id.debug_version_svn_revision, "field 'debugVersionSvnRevision'");
    target.debugVersionSvnRevision = (TextView) view;
    view = finder.findRequiredView(source, R.id.debug_version_svn_location, "field 'debugVersionSvnLocation'");
    target.debugVersionSvnLocation = (TextView) view;
  }

  /**
   * Sets every field back to null so the holder no longer holds the views; the holder's getters
   * return null until inject runs again.
   */
  public static void reset(DebugActivityViewHolder target) {
    target.backButton = null;
    target.selectEnvironmentLabel = null;
    target.selectEnvironmentDropdown = null;
    target.editSettingsPanel = null;
    target.baseUrlLabel = null;
    target.baseUrlInput = null;
    target.internalHostPatternLabel = null;
    target.internalHostPatternInput = null;
    target.urlSuffixLabel = null;
    target.changeSettingsButton = null;
    target.urlSuffixInput = null;
    target.selectSuffixesButton = null;
    target.debugVersionVersion = null;
    target.debugVersionDate = null;
    target.debugVersionBuildNumber = null;
    target.debugVersionBuildTag = null;
    target.debugVersionSvnRevision = null;
    target.debugVersionSvnLocation = null;
  }
}
