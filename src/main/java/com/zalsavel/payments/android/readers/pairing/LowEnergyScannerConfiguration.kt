/*
 * Decides which Bluetooth Low Energy scan results count as a reader of the given model. The
 * scanner is limited to the given service UUID, and every result it returns is accepted as the
 * model. Power state is read from each result's manufacturer advertising data.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.ScannerType
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.vendors.datecs.AdvertData
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderPowerState
import java.util.UUID

internal class LowEnergyScannerConfiguration(
    override val readerModel: ReaderModel,
    service: UUID
) : ReaderScannerConfiguration {
    /**
     * isDesiredModel accepts everything, so the service passed here is the only per-model
     * narrowing in this class.
     */
    override val scannerSettings: ScannerSettings = ScannerSettings
        .Builder(ScannerType.LowEnergy)
        .service(service)
        .build()

    override fun isPowerOn(scanResult: ScanResult): Boolean {
        // Only the PowerOn state counts as on; any other decoded state gives false.
        return AdvertData.wrap(scanResult.manufacturerData).powerState == ReaderPowerState.PowerOn
    }

    override fun isDesiredModel(scanResult: ScanResult): Boolean {
        // Every Low Energy scan result is accepted
        return true
    }
}
