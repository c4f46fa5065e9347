/*
 * Describes scanning for one reader model: Bluetooth scanner settings, plus checks on each scan
 * result for matching model and power state.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.readers.core.ReaderModel

internal interface ReaderScannerConfiguration {
    fun isPowerOn(scanResult: ScanResult): Boolean
    fun isDesiredModel(scanResult: ScanResult): Boolean
    val readerModel: ReaderModel
    val scannerSettings: ScannerSettings
}
