/*
 * Text helpers: a fallback for empty text and a converter from snake case to upper camel case.
 */
package com.fenvevo.merchant.util;

import android.text.TextUtils;

/**
 * Text helpers of the SDK.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** The text, or the alternative when the text is empty. */
    public static String getAltString(String text, String alternative) {
        // Null and zero-length text both take the alternative; whitespace-only text is kept.
        return TextUtils.isEmpty(text) ? alternative : text;
    }

    /** some_name_here as SomeNameHere. */
    public static String convertToCamelCase(String text) {
        StringBuilder camel = new StringBuilder();
        // Empty parts from doubled, leading or trailing underscores are skipped, so __a_b_ gives
        // AB; only the first letters change and the rest keep their case.
        for (String part : text.split("_")) {
            if (!part.isEmpty()) {
                camel.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return camel.toString();
    }
}
