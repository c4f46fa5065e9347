/*
 * Sends the outcome of a Bluetooth scan to the analytics kit as a single event that carries its
 * counts.
 */
package com.fenvevo.merchant.reader.tracking;

import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;

/**
 * Analytics events about the card readers' connections.
 */
public class ReaderMonitoringTracking {

    /**
     * The event name the analytics kit receives; code in this package can match on it.
     */
    static final String EVENT_MAX_SCAN_ATTEMPTS_REACHED = "bt_max_scan_attempts_reached";

    /** A Bluetooth search that ended after its last round. */
    public static void trackMaxScanAttemptsReached(Analytics analytics, int scanAttempts, int devicesFound,
                                                   boolean aborted) {
        // The parameters go under fixed keys: scan_attempts and devices_found as ints, and aborted
        // as a flag.
        Bundle params = new Bundle();
        params.putInt("scan_attempts", scanAttempts);
        params.putInt("devices_found", devicesFound);
        params.putBoolean("aborted", aborted);
        analytics.trackEvent(EVENT_MAX_SCAN_ATTEMPTS_REACHED, params);
    }
}
