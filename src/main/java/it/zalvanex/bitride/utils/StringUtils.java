package it.zalvanex.bitride.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * "default" and "DEFAULT" both become "Default"; null and empty strings are returned as they are.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1).toLowerCase(Locale.ROOT);
    }
}
