package com.fenvevo.merchant.location;

import android.app.Activity;

/**
 * Where the SDK's checkout and reader setup learn whether the device's location can be had (the
 * back end wants the place of each payment) and keep it fresh while a checkout is shown. The
 * reader module's location managers implement it (com.fenvevo.merchant.reader.location).
 */
public interface LocationManager {

    /**
     * Tells the listener whether location services are usable. The activity lets a manager ask the
     * user to turn them on; it may be null.
     */
    void areLocationServicesEnabled(LocationStatusListener listener, Activity activity);

    /** Starts looking for the device's location unless a recent one is known. */
    void startLocationScanning();

    void endLocationScanning();

    interface LocationStatusListener {

        /**
         * @param status whether location services are usable
         * @param showDialog whether the caller should tell the user why it can't go on (no
         *                   system dialog asked the user already)
         */
        void onStatus(boolean status, boolean showDialog);
    }
}
