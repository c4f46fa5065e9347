/*
 * Adds the connected reader's device info to the result kept by PinPlusResultEvent; both are fixed
 * at construction, and toString prints this subclass's name with the result.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

/**
 * How connecting the PIN+ reader ended (PinPlusSetupController), with the reader's device info
 * when it succeeded. Posted sticky, for a setup screen that was in the background.
 */
public class PinPlusConnectionResultEvent extends PinPlusResultEvent {

    private final CardReaderDeviceInfo mDeviceInfo;

    public PinPlusConnectionResultEvent(Result result, CardReaderDeviceInfo deviceInfo) {
        super(result);
        mDeviceInfo = deviceInfo;
    }

    public CardReaderDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
