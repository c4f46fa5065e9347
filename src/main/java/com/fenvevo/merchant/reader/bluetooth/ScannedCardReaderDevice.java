/*
 * Immutable scan result whose identity is its address alone, while its natural order is by signal
 * strength.
 */
package com.fenvevo.merchant.reader.bluetooth;

import java.util.UUID;

/**
 * A card reader that a Bluetooth scan saw: its name, address, the service it offers and its signal
 * strength. One reader is one address; readers sort by signal, strongest first.
 */
public class ScannedCardReaderDevice implements Comparable<ScannedCardReaderDevice> {

    private final String mName;
    private final String mAddress;
    private final UUID mServiceUUID;
    private final int mRssi;

    public ScannedCardReaderDevice(String name, String address, UUID serviceUUID, int rssi) {
        mName = name;
        mAddress = address;
        mServiceUUID = serviceUUID;
        mRssi = rssi;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public int compareTo(ScannedCardReaderDevice other) {
        // The arguments are swapped to sort descending: a reader at -40 dBm comes before one at
        // -70 dBm.
        return Integer.compare(other.mRssi, mRssi);
    }

    @Override
    public boolean equals(Object other) {
        // Compares addresses only, so the same reader seen twice with a different signal or name
        // is one device.
        return other instanceof ScannedCardReaderDevice
                && String.valueOf(mAddress).equals(((ScannedCardReaderDevice) other).mAddress);
    }

    @Override
    public int hashCode() {
        // Hashes the address just as equals compares it, so duplicates collapse in hash sets.
        return String.valueOf(mAddress).hashCode();
    }
}
