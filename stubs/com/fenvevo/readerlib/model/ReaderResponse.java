// Stand-in for the merchant SDK's card-reader library: a reader's answer.
package com.fenvevo.readerlib.model;

import android.util.Base64;

/**
 * One answer of a reader, as it came over the line.
 */
public class ReaderResponse {

    private final byte[] mData;

    public ReaderResponse(byte[] data) {
        mData = data;
    }

    /** The answer Base64-encoded, as the back end takes reader answers. */
    public String getBase64String() {
        return Base64.encodeToString(mData, Base64.NO_WRAP);
    }
}
