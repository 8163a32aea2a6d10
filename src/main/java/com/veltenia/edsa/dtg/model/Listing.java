/*
 * Favourite entry whose two annotated string fields are filled from and written to JSON by
 * JSONBackedObject; identifier is only ever set from JSON.
 */
package com.veltenia.edsa.dtg.model;

public class Listing extends JSONBackedObject
{
  @IncludeInJSON
  private String identifier;

  @IncludeInJSON
  private String detailPath;

  public Listing() {}

  public Listing(String detailPath)
  {
    this.detailPath = detailPath;
  }

  public String getDetailPath()
  {
    return detailPath;
  }

  public String getIdentifier()
  {
    return identifier;
  }
}
