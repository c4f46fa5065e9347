package com.fenvevo.merchant.helpers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.fenvevo.merchant.util.BluetoothUtils;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth Scanner for the Lenovo A3500-H device; also reports devices whose scan record
 * contains no service UUIDs.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LenovoA3500BtScanner extends LegacyBtScanner {

    public LenovoA3500BtScanner(final List<UUID> servicesUUIDs,
                                final ReaderType readerType,
                                final String previousBtSmartAddress) {
        super(servicesUUIDs, readerType, previousBtSmartAddress);
    }

    /**
     * Unlike the parent, this does not require any UUIDs: an empty list passes containsAll, so any
     * device with no advertised UUIDs is reported with a null UUID.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onLeScan(
            final BluetoothDevice device,
            final int rssi,
            final byte[] scanRecord) {
        // receive all devices around, not interested in every single BT device
        List<UUID> uuidList = BluetoothUtils.parseUUIDs(scanRecord);
        // remove duplicates
        uuidList = new ArrayList<>(new HashSet<>(uuidList));
        if (mPreviousAddress != null) {
            if (mPreviousAddress.equals(device.getAddress())) {
                // we saw our own device
                onNewResult(device, rssi, uuidList.isEmpty() ? null : uuidList.get(0));
            }
        } else {

            if (mServicesUuids.containsAll(uuidList)) {
                // we saw a SumUp Reader
                onNewResult(device, rssi, uuidList.isEmpty() ? null : uuidList.get(0));
            }
        }
    }
}
