// Stand-in for the merchant SDK's card-reader library: hex text.
package com.fenvevo.readerlib.utils;

/**
 * Bytes as hex text.
 */
public final class HexUtils {

    private HexUtils() {
    }

    /** Two upper-case hex digits a byte, no separators. */
    public static String bsToString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
