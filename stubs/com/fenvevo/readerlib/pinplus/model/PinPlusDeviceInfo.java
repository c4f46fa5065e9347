// Stand-in for the merchant SDK's card-reader library: a PIN+ reader's device info.
package com.fenvevo.readerlib.pinplus.model;

import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

/**
 * A PIN+ reader's device info: besides serial and firmware, whether the reader was born, that is
 * already shows its default message when idle.
 */
public class PinPlusDeviceInfo extends CardReaderDeviceInfo {

    private final boolean mBornDevice;

    public PinPlusDeviceInfo(String serialNumber, int firmwareVersion, boolean bornDevice) {
        super(serialNumber, firmwareVersion);
        mBornDevice = bornDevice;
    }

    public boolean isBornDevice() {
        return mBornDevice;
    }
}
