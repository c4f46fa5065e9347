/*
 * Wraps starting and stopping a legacy LeScanCallback scan; start returns a Boolean.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothAdapter

internal interface PlatformScannerWrapperV14 {
    fun start(callback: BluetoothAdapter.LeScanCallback): Boolean
    fun stop(callback: BluetoothAdapter.LeScanCallback)
}
