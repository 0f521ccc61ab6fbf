package it.zalvanex.bikesdk.utils;

public class StringUtils {

    /**
     * "zalvanex" becomes "Zalvanex"; null and empty strings are returned as they are.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
