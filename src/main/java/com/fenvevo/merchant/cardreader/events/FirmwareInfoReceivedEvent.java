/*
 * Reports upload progress as two raw counts; subscribers work out the ratio, so 512 of 2048 bytes
 * sent means a quarter is done.
 */
package com.fenvevo.merchant.cardreader.events;

/**
 * Progress of a firmware upload to the reader.
 */
public class FirmwareInfoReceivedEvent {

    private final int mBytesSent;
    private final int mTotalBytes;

    public FirmwareInfoReceivedEvent(int bytesSent, int totalBytes) {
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
