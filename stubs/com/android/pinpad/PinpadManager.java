/*
 * Stand-in for com.android.pinpad.PinpadManager, the pinpad manager of the Datecs Touch terminal's
 * system image (no registry serves it). Only the members PinpadManagerWrapperImpl and
 * DatecsReaderTouchV1Manager call. The SDK builds it only on hardware that reports the
 * "vendor.datecs.pinpad" feature; here there is no pinpad, so it never reports ready and opens no
 * socket.
 */
package com.android.pinpad;

import android.content.Context;

public class PinpadManager {

    private PinpadManager(Context context) {
    }

    /** The manager of this device's pinpad. */
    public static PinpadManager getInstance(Context context) {
        return new PinpadManager(context);
    }

    /** Asks the pinpad to power up; {@link #getStatus()} tells when it is ready. */
    public void turnOn() {
    }

    /** Pinpad status: 1 once powered and ready; there is no pinpad here, so never. */
    public int getStatus() {
        return 0;
    }

    /** The pinpad's socket, or null while it is not ready (always, here). */
    public PinpadSocket openPinpad() {
        return null;
    }

    /** Locks parts of the terminal's UI while the SDK owns the pinpad (0 unlocks); none here. */
    public void lockUiInTransaction(int option) {
    }
}
