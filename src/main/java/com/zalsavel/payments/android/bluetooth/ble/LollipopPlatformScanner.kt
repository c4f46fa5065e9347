/*
 * Starts and stops LE scans through BluetoothLeScanner; start returns false unless an enabled
 * adapter and its scanner are available.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.bluetooth

internal class LollipopPlatformScanner : PlatformScannerWrapperV21 {

    override fun start(filter: ScanFilter?, settings: ScanSettings, callback: ScanCallback): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter != null && adapter.isEnabled) {
            // The filter reaches the platform only when offloaded filtering is supported;
            // otherwise the scan runs unfiltered, and a missing filter is only logged.
            val filters = if (adapter.isOffloadedFilteringSupported) {
                if(filter == null) {
                    Log.bluetooth.w("LE scanner started without filters. It may slowdown scanning")
                    null
                } else {
                    listOf(filter)
                }
            } else {
                null
            }

            // bluetoothLeScanner may be null, in which case no scan starts and the result is
            // false.
            adapter.bluetoothLeScanner?.let {
                it.startScan(filters, settings, callback)
                return true
            }
            return false
        } else {
            return false
        }
    }

    override fun stop(callback: ScanCallback) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Stopping does nothing when the adapter is absent or disabled.
        if (adapter != null && adapter.isEnabled) {
            adapter.bluetoothLeScanner?.stopScan(callback)
        }
    }
}
