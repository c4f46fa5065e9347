// Stand-in for the merchant SDK's card-reader library: one PIN+ exchange's quality.
package com.fenvevo.readerlib.pinplus;

/**
 * How one exchange with a PIN+ reader went: the command, the bytes each way, how long the answer
 * took and whether it came.
 */
public class ReaderQualityIndicator {

    private final int mCommand;
    private final int mBytesSent;
    private final int mBytesReceived;
    private final long mRoundTripMs;
    private final boolean mAnswered;

    public ReaderQualityIndicator(int command, int bytesSent, int bytesReceived, long roundTripMs, boolean answered) {
        mCommand = command;
        mBytesSent = bytesSent;
        mBytesReceived = bytesReceived;
        mRoundTripMs = roundTripMs;
        mAnswered = answered;
    }
}
