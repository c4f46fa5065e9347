/*
 * Decides which Bluetooth Classic scan results count as a reader of the given model. The scanner
 * is set up for Classic scanning only. A result matches when its name starts with the fixed prefix
 * and its device class equals the one passed in, and every result is reported as powered on.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.ScannerType
import com.zalsavel.payments.android.readers.core.ReaderModel

internal class ClassicScannerConfiguration(
    override val readerModel: ReaderModel,
    private val bluetoothDeviceClass: Int
) : ReaderScannerConfiguration {
    override val scannerSettings: ScannerSettings = ScannerSettings
        .Builder(ScannerType.Classic)
        .build()

    override fun isDesiredModel(scanResult: ScanResult): Boolean {
        val name = scanResult.name
        val bluetoothClass = scanResult.bluetoothClass
        // Elvis binds tighter than && in Kotlin, so a null name gives false, and a null bluetooth
        // class makes the comparison null == Int, which is also false.
        return name?.startsWith("zalsaVel") ?: false && bluetoothClass?.deviceClass == bluetoothDeviceClass
    }

    override fun isPowerOn(scanResult: ScanResult): Boolean {
        // Classic readers are treated as always powered on
        return true
    }
}
