/*
 * Starts and stops LE scans through the deprecated adapter callback API; start reports false when
 * the device has no Bluetooth adapter.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothAdapter

internal class LegacyPlatformScanner : PlatformScannerWrapperV14 {

    override fun start(callback: BluetoothAdapter.LeScanCallback) = BluetoothAdapter.getDefaultAdapter()?.startLeScan(callback) ?: false

    override fun stop(callback: BluetoothAdapter.LeScanCallback) {
        @Suppress("DEPRECATION")
        BluetoothAdapter.getDefaultAdapter().stopLeScan(callback)
    }
}
