/*
 * An immutable pair of byte arrays for one firmware file. The getters return the stored arrays
 * themselves, so a caller that changes one changes what every holder sees.
 */
package com.fenvevo.merchant.Models;

/**
 * A downloaded firmware file: its content and its signature, as they go to the reader.
 */
public class FirmwareBytes {

    private final byte[] mSignatureBytes;
    private final byte[] mBinaryBytes;

    public FirmwareBytes(byte[] signatureBytes, byte[] binaryBytes) {
        mSignatureBytes = signatureBytes;
        mBinaryBytes = binaryBytes;
    }

    public byte[] getSignatureBytes() {
        return mSignatureBytes;
    }

    public byte[] getBinaryBytes() {
        return mBinaryBytes;
    }
}
