/*
 * Internal contract for reporting found devices with their signal strength, reporting scan stops,
 * and creating scanners from settings.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice

internal interface BluetoothScannerHelper {
    fun onDeviceFound(device: BluetoothDevice, rssi: Short)
    fun onScanStopped()
    fun newScanner(settings: ScannerSettings): BluetoothScanner
}
