/*
 * Declares the SDK's location contract: a check whether location services are on, answered through
 * LocationStatusListener instead of a return value, and a start and an end of location updates.
 */
package com.fenvevo.merchant.location;

import android.app.Activity;

/**
 * Where the phone is, as the SDK needs it: whether location services are on (checkouts and the
 * Bluetooth Smart reader scan need them), and location updates while a checkout runs.
 */
public interface LocationManager {

    interface LocationStatusListener {
        /**
         * @param status     whether a location provider is on
         * @param showDialog whether the caller should tell the user when none is
         */
        void onStatus(boolean status, boolean showDialog);
    }

    void areLocationServicesEnabled(LocationStatusListener listener, Activity activity);

    void startLocationScanning();

    void endLocationScanning();
}
