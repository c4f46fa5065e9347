/*
 * Turns ScannerSettings into an optional platform ScanFilter and builds low-latency ScanSettings
 * for the platform scanner. The file also holds private scanner state codes (0, 1, 2) and a stop
 * delay of 800.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformVersion
import com.zalsavel.payments.android.bluetooth.ScannerSettings

private const val SCANNER_STATE_STOPPED = 0

private const val SCANNER_STATE_WORKING = 2

private val SCANNER_STOP_DELAY = 800L

private const val SCANNER_STATE_STOPPING = 1

/**
 * Returns null when neither a service UUID nor an address is set. Otherwise the builder gets
 * whichever fields exist, with null for an unset one.
 */
internal fun ScannerSettings.toScanFilter(): ScanFilter? =
    if(service == null && address == null) null else
    ScanFilter.Builder()
        .setServiceUuid(service?.run { ParcelUuid(this) })
        .setDeviceAddress(address)
        .build()

internal fun createScanSettings(version: PlatformVersion): ScanSettings {
    val settingsBuilder = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)

    // setMatchMode exists only from API 23 (Marshmallow), so older versions keep the builder
    // default.
    if(version.isAtLeast(AndroidVersion.Marshmallow)) {
        settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
    }

    return settingsBuilder.build()
}
