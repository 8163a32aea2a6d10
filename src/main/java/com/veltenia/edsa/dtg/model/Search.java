/*
 * Holds a search request of one of two types: the query text plus either a typed place string or a
 * device location. Equality and hashing both rest on one formatted identifier string. Parcelling
 * writes a format flag first so that the reader knows whether a place string or a location
 * follows.
 */
package com.veltenia.edsa.dtg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Search implements Parcelable
{
	public static final int TYPE_WHITE_PAGES = 0;
	public static final int TYPE_YELLOW_PAGES = 1;
	private static final int PARCEL_FORMAT_USES_WHERE = 0;
	private static final int PARCEL_FORMAT_USES_LOCATION = 1;

	private int type;
	private String what;
	private String where;
	private android.location.Location location;

	public Search(int type, String what, String where)
	{
		this.type = type;
		this.what = what;
		this.where = where;
	}

	public Search(int type, String what, android.location.Location location)
	{
		this.type = type;
		this.what = what;
		this.location = location;
	}

	public String getWhat()
	{
		return what;
	}

	public String getWhere()
	{
		return where;
	}

	public int getType()
	{
		return type;
	}

	public android.location.Location getLocation()
	{
		return location;
	}

	@Override
	public int hashCode()
	{
		// Joins the type, the two string hashes and latitude/longitude at five significant digits
		// (%.5g), so 51.507351 prints as 51.507 and locations agreeing to that precision give the
		// same identifier; null fields contribute 0.
		String identifier = String.format("%d%d%d%.5g%.5g", type, what == null ? 0 : what.hashCode(), where != null ? where.hashCode() : 0,
						location == null ? 0.0 : location.getLatitude(), location != null ? location.getLongitude() : 0.0);
		return identifier.hashCode();
	}

	/**
	 * Two searches count as equal when their identifier hashes match, which keeps equals
	 * consistent with hashCode.
	 */
	@Override
	public boolean equals(Object o)
	{
		// do they have the same hashcode?
		return this == o || (o instanceof Search && ((Search) o).hashCode() == hashCode());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes the format flag, type and what, then either the location or the where string; the
	 * parcel constructor reads in exactly this order, so both must change together.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		// decide how we are going to encode the destination
		int parcelFormat = location != null ? PARCEL_FORMAT_USES_LOCATION : PARCEL_FORMAT_USES_WHERE;
		// write the data
		dest.writeInt(parcelFormat);
		dest.writeInt(type);
		dest.writeString(what);
		// uses location?
		if (parcelFormat == PARCEL_FORMAT_USES_LOCATION)
			dest.writeParcelable(location, 0);
		else
			dest.writeString(where);
	}

	public static final Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>()
	{
		public Search createFromParcel(Parcel in)
		{
			return new Search(in);
		}

		public Search[] newArray(int size)
		{
			return new Search[size];
		}
	};

	/**
	 * A flag other than PARCEL_FORMAT_USES_WHERE is read as a location, mirroring writeToParcel.
	 */
	private Search(Parcel in)
	{
		// create this unique instance from a parcel
		int parcelFormat = in.readInt();
		// grab the type and what
		type = in.readInt();
		what = in.readString();
		// figure out if we are location or where
		if (parcelFormat == PARCEL_FORMAT_USES_WHERE)
			where = in.readString();
		else
			location = in.readParcelable(android.location.Location.class.getClassLoader());
	}
}
