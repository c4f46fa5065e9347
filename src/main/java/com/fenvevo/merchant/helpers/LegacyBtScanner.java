/*
 * Scans for reader devices through the older BluetoothAdapter LE scan callback. start and stop
 * register and unregister this same object, and onLeScan parses the service UUIDs in each
 * advertisement and passes matching devices to onNewResult. A stored previous address restricts
 * matches to that one device.
 */
package com.fenvevo.merchant.helpers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.fenvevo.merchant.util.BluetoothUtils;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth Scanner for Android versions < 21 - Deprecated in 21.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LegacyBtScanner extends BaseBtSmartScanner implements BluetoothAdapter.LeScanCallback {

    public LegacyBtScanner(List<UUID> servicesUUIDs,
                           ReaderType readerType,
                           String previousBtSmartAddress) {
        super(servicesUUIDs, readerType, previousBtSmartAddress);
    }

    @Override
    protected void start() {
        // This object is the callback, so stop must pass the same instance to end the scan.
        mBluetoothAdapter.startLeScan(this);
    }

    @Override
    protected void stop() {
        mBluetoothAdapter.stopLeScan(this);
    }

    /**
     * Devices advertising no UUIDs are dropped. Otherwise, with a previous address only that
     * address counts; without one, every advertised UUID must be supported. Example: advertised
     * {A} against supported {A, B} is reported with A, and {A, C} is dropped.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // receive all devices around, not interested in every single BT device
        List<UUID> uuidList = BluetoothUtils.parseUUIDs(scanRecord);
        // remove duplicates
        uuidList = new ArrayList<>(new HashSet<>(uuidList));
        if (uuidList.size() > 0) {
            if (mPreviousAddress != null) {
                if (mPreviousAddress.equals(device.getAddress())) {
                    // we saw our own device
                    onNewResult(device, rssi, uuidList.get(0));
                }
            } else {
                if (mServicesUuids.containsAll(uuidList)) {
                    // we saw a SumUp Reader
                    onNewResult(device, rssi, uuidList.get(0));
                }
            }
        }
    }
}
