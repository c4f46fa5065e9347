/*
 * Starts and cancels classic Bluetooth discovery on the default adapter; start reports false when
 * no adapter exists.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothAdapter

@SuppressWarnings("MissingPermission")
internal class BluetoothAdapterScanner : PlatformScannerWrapper {

    override fun start(): Boolean = BluetoothAdapter.getDefaultAdapter()?.startDiscovery() ?: false

    override fun stop() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
    }
}
