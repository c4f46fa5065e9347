/*
 * Follows the same identity and ordering rules as ScannedPinPlusBluetoothDevice: equality and hash
 * use only the address, and compareTo puts the higher rssi first, e.g. -40 before -80.
 */
package com.fenvevo.merchant.helpers;

/**
 * A device a Bluetooth Smart scan saw that advertised no PIN+ service: its address and signal
 * strength. One per address; the strongest signal sorts first.
 */
public class ScannedUnkownBTDevice implements Comparable<ScannedUnkownBTDevice> {

    private final String mAddress;
    private final int mRssi;

    public ScannedUnkownBTDevice(String address, int rssi) {
        mAddress = address;
        mRssi = rssi;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public int compareTo(ScannedUnkownBTDevice other) {
        // Equal signals compare as 0 even for different addresses, so a sorted set would drop one
        // of them.
        return Integer.compare(other.mRssi, mRssi);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ScannedUnkownBTDevice && mAddress.equals(((ScannedUnkownBTDevice) other).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress.hashCode();
    }
}
