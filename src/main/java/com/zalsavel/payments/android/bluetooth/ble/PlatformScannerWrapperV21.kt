/*
 * Wraps starting and stopping a ScanCallback scan with an optional ScanFilter and the given
 * ScanSettings; start returns a Boolean, and stop takes a callback.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

internal interface PlatformScannerWrapperV21 {
    fun start(scanFilter: ScanFilter?, settings: ScanSettings, callback: ScanCallback): Boolean
    fun stop(callback: ScanCallback)
}
