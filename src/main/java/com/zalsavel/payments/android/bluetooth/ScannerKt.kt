/*
 * Gives the Log companion a bluetoothScanner logger, the "Scanner" child of the bluetooth log,
 * created once on first access.
 */
@file:JvmName("ScannerKt")

package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.util.Log

private val bluetoothScannerDelegate = lazy {
    Log.bluetooth.get("Scanner")
}

internal val Log.Companion.bluetoothScanner: Log
    get() = bluetoothScannerDelegate.value
