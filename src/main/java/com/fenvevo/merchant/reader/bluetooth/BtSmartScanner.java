/*
 * Contract for a Bluetooth Smart scan for readers: startScan reports found devices through
 * Callback, and stopScan confirms the end through ScanStopListener.
 */
package com.fenvevo.merchant.reader.bluetooth;

import java.util.List;

/**
 * Looks for card readers over Bluetooth Smart. Results and the end of a scan come back on the main
 * thread.
 */
public interface BtSmartScanner {

    void startScan(Callback callback);

    /**
     * The listener is told when the scan has ended.
     */
    void stopScan(ScanStopListener listener);

    interface Callback {

        /** The readers found, strongest signal first; empty when none was found. */
        void onScanResult(List<ScannedCardReaderDevice> devices);
    }

    interface ScanStopListener {

        void onScanStopped();
    }
}
