// Stand-in for the merchant SDK's card-reader library: a Datecs firmware upload's progress.
package com.fenvevo.readerlib.model;

/**
 * The progress of a firmware upload to a Datecs reader.
 */
public class UpdateDatecsFirmwareInfo {

    private final int mBytesSent;
    private final int mTotalBytes;

    public UpdateDatecsFirmwareInfo(int bytesSent, int totalBytes) {
        mBytesSent = bytesSent;
        mTotalBytes = totalBytes;
    }

    public int getBytesSent() {
        return mBytesSent;
    }

    public int getTotalBytes() {
        return mTotalBytes;
    }
}
