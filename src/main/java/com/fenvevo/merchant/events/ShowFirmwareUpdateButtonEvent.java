/*
 * Holds a single boolean, set once in the constructor and never changed.
 */
package com.fenvevo.merchant.events;

/**
 * Whether the chip and signature reader's firmware update can be offered.
 */
public class ShowFirmwareUpdateButtonEvent {

    private final boolean mShow;

    public ShowFirmwareUpdateButtonEvent(boolean show) {
        mShow = show;
    }
}
