/*
 * Immutable record of one scan hit. The advertised service UUID alone decides the is* checks, each
 * comparing it with one transport's constant, so a null UUID makes all of them false. Equality and
 * hash use only the address, so sets keep one entry per device, while compareTo orders by signal
 * alone.
 */
package com.fenvevo.merchant.helpers;

import com.fenvevo.readerlib.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.readerlib.pinplus.transport.BtSmartGmxTransport;

import java.io.Serializable;
import java.util.UUID;

/**
 * A reader a Bluetooth Smart scan saw: its name, address, the service it advertised (which tells
 * the kind of PIN+ reader) and its signal strength. One device per address; the strongest signal
 * sorts first.
 */
public class ScannedPinPlusBluetoothDevice implements Comparable<ScannedPinPlusBluetoothDevice>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String mName;
    private final String mAddress;
    private final UUID mServiceUUID;
    private final int mRssi;

    public ScannedPinPlusBluetoothDevice(String name, String address, UUID serviceUUID, int rssi) {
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

    /** Null when the device advertised no service. */
    public UUID getServiceUUID() {
        return mServiceUUID;
    }

    public int getRssi() {
        return mRssi;
    }

    /** A PIN+ Air with its PIN pad (not the Air Lite). */
    public boolean isAirPin() {
        return BtSmartAirTransport.AIR_SERVICE_UUID.equals(mServiceUUID);
    }

    public boolean isPinPlusWuble() {
        return BtSmartGmxTransport.GMX_WUBLE_SERVICE_UUID.equals(mServiceUUID);
    }

    public boolean isPinPlusCSR() {
        return BtSmartGmxTransport.GMX_CSR_SERVICE_UUID.equals(mServiceUUID);
    }

    public boolean isPinPlusLite() {
        return BtSmartGmxTransport.GMX_LITE_SERVICE_UUID.equals(mServiceUUID);
    }

    @Override
    public int compareTo(ScannedPinPlusBluetoothDevice other) {
        // The arguments are swapped to sort in descending order, so an rssi of -50 comes before
        // -70. Because ordering ignores the address, two devices with equal signal compare as 0
        // yet are not equal.
        return Integer.compare(other.mRssi, mRssi);
    }

    @Override
    public boolean equals(Object other) {
        // A null address throws NullPointerException here and in hashCode.
        return other instanceof ScannedPinPlusBluetoothDevice && mAddress.equals(((ScannedPinPlusBluetoothDevice) other).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress.hashCode();
    }

    @Override
    public String toString() {
        // For example, name PIN, address AA and rssi -60 print as PIN/AA -60 dBm.
        return mName + "/" + mAddress + " " + mRssi + " dBm";
    }
}
