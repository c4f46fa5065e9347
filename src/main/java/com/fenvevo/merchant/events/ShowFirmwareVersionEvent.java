/*
 * Holds one String, set once in the constructor; null stands for no reader plugged in.
 */
package com.fenvevo.merchant.events;

/**
 * The firmware version of the chip and signature reader to show; null while none is plugged in.
 */
public class ShowFirmwareVersionEvent {

    private final String mFirmwareVersion;

    public ShowFirmwareVersionEvent(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }
}
