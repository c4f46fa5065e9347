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
        return TextUtils.isEmpty(text) ? alternative : text;
    }
}
