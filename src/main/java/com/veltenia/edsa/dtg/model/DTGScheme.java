/*
 * Lists the custom URL schemes the app handles, each paired with its lowercase scheme string.
 */
package com.veltenia.edsa.dtg.model;

public enum DTGScheme
{
  DTG_EXTERNAL("dtg-external"),
  DTG_SET_BASE_URL("dtg-set-base-url"),
  DTG_SET_SUFFIX("dtg-set-url-suffix"),
  DTG_TEL("dtg-tel"),
  DTG_MAIL_TO("dtg-mailto"),
  DTG_NAVIGATE("dtg-navigate"),
  DTG_INTERNAL("dtg-internal"),
  DTG_HOME("dtg-home"),
  DTG_BACK("dtg-back"),
  DTG_ADD_FAVOURITE("dtg-add-favourite"),
  DTG_DELETE_FAVOURITE("dtg-delete-favourite"),
  DTG_VIDEO("dtg-video");

  private final String schemeName;

  private DTGScheme(String schemeName)
  {
    this.schemeName = schemeName;
  }

  public String getSchemeName()
  {
    return schemeName;
  }

  /**
   * Matches the scheme string ignoring case and returns null instead of throwing; for example
   * "DTG-TEL" gives DTG_TEL, while an unknown or null name gives null.
   */
  public static DTGScheme safeValueOf(String schemeName)
  {
    for (DTGScheme entry : DTGScheme.values()) {
      if (entry.getSchemeName().equalsIgnoreCase(schemeName)) {
        return entry;
      }
    }
    return null;
  }
}
