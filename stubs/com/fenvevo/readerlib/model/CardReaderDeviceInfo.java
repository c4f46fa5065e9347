// Stand-in for the merchant SDK's card-reader library: a reader's device info.
package com.fenvevo.readerlib.model;

/**
 * What a reader told about itself once it was ready: its serial number and its firmware version,
 * four bytes major.minor.patch.build in one int (-1 while unknown).
 */
public class CardReaderDeviceInfo {

    private final String mSerialNumber;
    private final int mFirmwareVersion;

    public CardReaderDeviceInfo(String serialNumber, int firmwareVersion) {
        mSerialNumber = serialNumber;
        mFirmwareVersion = firmwareVersion;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public Integer getFirmwareVersionInt() {
        return mFirmwareVersion;
    }

    /** "1.2.16.8" for 0x01021008. */
    public String getFirmwareVersionString() {
        if (mFirmwareVersion == -1) {
            return null;
        }
        return (mFirmwareVersion >>> 24) + "." + ((mFirmwareVersion >> 16) & 0xFF) + "."
                + ((mFirmwareVersion >> 8) & 0xFF) + "." + (mFirmwareVersion & 0xFF);
    }
}
