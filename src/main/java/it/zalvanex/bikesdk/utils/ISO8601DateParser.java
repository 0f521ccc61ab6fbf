package it.zalvanex.bikesdk.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 utility class
 */
public class ISO8601DateParser {
	public static Date parse(String input, Locale locale)
			throws ParseException {
		//NOTE: SimpleDateFormat uses GMT[-+]hh:mm for the TZ

		//things like 2011-08-12T20:17:46.384Z must be converted to 2011-08-12T20:17:46.384GMT-00:00
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", locale);

		String s = input;

		// The z pattern parses "GMT+hh:mm", so a trailing Z becomes GMT-00:00. Otherwise the last
		// six characters are taken as the offset, e.g. "...T10:00:00+02:00" becomes
		// "...T10:00:00GMT+02:00".
		if (input.endsWith("Z")) {
			s = input.substring(0, s.length() - 1) + "GMT-00:00";
		} else {
			s = input.substring(0, s.length() - 6) + "GMT" + s.substring(s.length() - 6, s.length());
		}
		// Fractional seconds are brought to exactly three digits so the SSS field reads them as milliseconds.
		int dot = s.indexOf('.');
		if (dot >= 0) {
			int end = s.indexOf("GMT", dot);
			String frac = (s.substring(dot + 1, end) + "000").substring(0, 3);
			s = s.substring(0, dot) + "." + frac + s.substring(end);
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", locale);
		}
		Date date = formatter.parse(s);
		return date;
	}

	public static String toString(Date input, Locale currentLocale) {
		Log.d("ISO8601DateParser", "date: " + input);
		String outputDateStr;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", currentLocale);
		// With UTC set, z prints "UTC", which is replaced below so the output ends in "+00:00".
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		outputDateStr = formatter.format(input);
		Log.d("ISO8601DateParser", "result: " + outputDateStr);
		return outputDateStr.replaceAll("UTC", "+00:00");
	}
}
