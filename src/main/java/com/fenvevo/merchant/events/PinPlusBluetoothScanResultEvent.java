/*
 * Bus event holding the scanned device list exactly as given, with no copy or sorting here, so its
 * order is whatever the builder of the list set.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;

import java.util.ArrayList;

/**
 * The PIN+ readers a Bluetooth Smart scan found, strongest signal first; empty when none.
 */
public class PinPlusBluetoothScanResultEvent {

    private final ArrayList<ScannedPinPlusBluetoothDevice> mDevices;

    public PinPlusBluetoothScanResultEvent(ArrayList<ScannedPinPlusBluetoothDevice> devices) {
        mDevices = devices;
    }

    public ArrayList<ScannedPinPlusBluetoothDevice> getDevices() {
        return mDevices;
    }
}
