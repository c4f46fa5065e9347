/*
 * Implementations start a scan that reports the readers it finds through Callback, and stop it
 * with a listener that is told once the scan has stopped.
 */
package com.fenvevo.merchant.helpers;

import java.util.List;

/**
 * A scan for PIN+ readers over Bluetooth Smart (BaseBtSmartScanner and its kinds).
 */
public interface BtSmartScanner {

    interface Callback {
        /** The readers found, sorted (ScannedPinPlusBluetoothDevice's order). */
        void onScanResult(List<ScannedPinPlusBluetoothDevice> measuredDevices);
    }

    interface ScanStopListener {
        void onScanStopped();
    }

    void startScan(Callback listener);

    void stopScan(ScanStopListener listener);
}
