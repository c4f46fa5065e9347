/*
 * Immutable bus event carrying the time left in milliseconds as a long and the percent done as an
 * int, for example 45000 and 60.
 */
package com.fenvevo.merchant.events;

/**
 * The progress of a firmware upload to the PIN+ reader: how much is done and the time left.
 */
public class FirmwareFileLoadUpdateEvent {

    private final long mEstimatedRemainingTimeMs;
    private final int mProgressPercent;

    public FirmwareFileLoadUpdateEvent(long estimatedRemainingTimeMs, int progressPercent) {
        mEstimatedRemainingTimeMs = estimatedRemainingTimeMs;
        mProgressPercent = progressPercent;
    }

    public long getEstimatedRemainingTimeMs() {
        return mEstimatedRemainingTimeMs;
    }

    public int getProgressPercent() {
        return mProgressPercent;
    }
}
