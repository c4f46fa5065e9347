/*
 * Reads bytes from an InputStream into an array, either a fixed count or up to the end. Neither
 * method closes the stream, which stays with the caller.
 */
package com.fenvevo.merchant.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bytes off streams.
 */
public final class InputStreamUtil {

    private InputStreamUtil() {
    }

    /** The next count bytes, fewer where the stream ends. */
    public static byte[] getBytesFromInputStream(InputStream in, int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(count);
        byte[] buffer = new byte[count];
        // A count of 0 skips the loop and returns an empty array without reading.
        while (bytes.size() < count) {
            // read may return fewer bytes than asked, so each call asks only for what is still
            // missing: for a count of 10, reads of 4 and 6 fill it, and a -1 ends early with what
            // was read.
            int n = in.read(buffer, 0, count - bytes.size());
            if (n < 0) {
                break;
            }
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The rest of the stream. */
    public static byte[] getBytesFromInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Loops until read returns -1, so a stream that never ends keeps this call blocked.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
