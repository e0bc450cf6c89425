package com.velsavo.util;

import android.util.Patterns;

/**
 * String checks that take null, since model fields and server values may be missing.
 */
public class StringUtil {

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isValidEmail(String string) {
        return string != null && Patterns.EMAIL_ADDRESS.matcher(string).matches();
    }
}
