/*
 * Extends the SDK's location contract with the latest fix, an explicit update request and a scan
 * that can be forced.
 */
package com.fenvevo.merchant.reader.location;

import android.location.Location;

/**
 * The reader module's location source: the SDK's (com.fenvevo.merchant.location), with the latest
 * location and a scan that may be mandatory.
 */
public interface LocationManager extends com.fenvevo.merchant.location.LocationManager {

    boolean hasRecentLocation();

    /** The best location known, or null. */
    Location getLatestLocation();

    /** A mandatory scan runs even when a recent location is known. */
    void startLocationScanning(boolean isMandatory);

    void requestLocationUpdates();

    @Override
    default void startLocationScanning() {
        // The inherited no-argument start always asks for a non-mandatory scan.
        startLocationScanning(false);
    }
}
