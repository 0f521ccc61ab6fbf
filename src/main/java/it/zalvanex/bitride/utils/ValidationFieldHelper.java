package it.zalvanex.bitride.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationFieldHelper {

    /**
     * A bike PIN is exactly four digits: "0123" passes, "123" and "12a4" fail.
     */
    public static boolean isPinValid(String pin) {
        return pin != null && pin.matches("[0-9]{4}");
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
