// Stand-in for the merchant SDK's card-reader library: an unreadable PIN+ answer.
package com.fenvevo.readerlib.pinplus.model;

/**
 * A PIN+ answer that could not be read, with the bytes that came.
 */
public class PinPlusParseErrorException extends RuntimeException {

    private final byte[] mData;

    public PinPlusParseErrorException(String message, byte[] data) {
        super(message);
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
