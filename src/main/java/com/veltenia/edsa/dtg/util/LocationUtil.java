package com.veltenia.edsa.dtg.util;

import android.location.Location;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class provides geographical location functionality.
 */
public class LocationUtil {
	
	private static final String LATITUDE_PARAM_NAME = "latitude";
	private static final String LONGITUDE_PARAM_NAME = "longitude";

	private final NumberFormat coordinatesFormat;

	public LocationUtil() {
		// Construction the formater for the logitude / latitude.
		Locale coordinatesLocale = new Locale("en", "us");
		// Format for position.
		coordinatesFormat = NumberFormat.getInstance(coordinatesLocale);

		// Max 6 decimal.
		coordinatesFormat.setMaximumFractionDigits(6);
	}
	
	/**
	 * Builds string that represents parameters with latitude and longitude values of the location
	 * 
	 * @param location
	 * @return latitude and longitude parameters
	 */
	public String getLatitudeAndLongitudeParameters(Location location) {
		// Example: "latitude=51.507351&longitude=-0.1275".
		return LATITUDE_PARAM_NAME + "=" + coordinatesFormat.format(location.getLatitude())
				+ "&" + LONGITUDE_PARAM_NAME + "=" + coordinatesFormat.format(location.getLongitude());
	}
	
}
