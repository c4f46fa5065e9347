/*
 * Compares text in the reader module, with null handled.
 */
package com.fenvevo.merchant.reader.util;

/**
 * Text helpers of the reader module.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Whether both are the same text but for case; null equals only null. */
    public static boolean equalsIgnoreCase(String a, String b) {
        // String.equalsIgnoreCase already answers false for a null argument, so only a null a
        // needs its own branch.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
