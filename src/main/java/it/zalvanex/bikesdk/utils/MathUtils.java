/*
 * Decodes hex strings as signed two's-complement values, four bits per digit.
 */
package it.zalvanex.bikesdk.utils;

/**
 * Math utils constants and methods
 */
public class MathUtils {
	public static final float KILOMETERS_TO_MILES_FACTOR = 0.621f;

	public static int convertNegativeNumber(String extraStr) {
		int extra = Integer.parseInt(extraStr, 16);

		int firstHex = Integer.parseInt(extraStr.substring(0, 1), 16);
		if (firstHex >= 8) {
			// Example: "FF" parses to 255, first digit 15, 256 − 255 = 1, result −1.
			extra = -(int) (Math.pow(2, (extraStr.length() * 4)) - extra);
		}

		return extra;
	}
}
