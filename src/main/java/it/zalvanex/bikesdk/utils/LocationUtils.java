/*
 * Builds a map search URL of the form "q=lat,lng" from a Location, or "" for null.
 */
package it.zalvanex.bikesdk.utils;

import android.location.Location;

import java.util.Locale;

public class LocationUtils {
	public static String googleMapsUrlForLocation(Location location) {
		String googleMapsUrl = "";

		if(location != null) {
			// A locale may format 45.5 as "45,500000"; replacing the comma keeps it the only
			// separator between latitude and longitude.
			String lat = String.format(Locale.getDefault(), "%f", location.getLatitude()).replace(",", ".");
			String lng = String.format(Locale.getDefault(),"%f", location.getLongitude()).replace(",", ".");

			googleMapsUrl = String.format(Locale.getDefault(), "http://maps.google.com/maps?q=%s,%s", lat, lng);
		}

		return googleMapsUrl;
	}
}
