/*
 * Implements BLE scanning through the ScanCallback interface. startScanner converts the optional
 * ScannerSettings into a scan filter and passes it with scan settings built once at construction
 * from the platform version. stopScanner passes the same callback so it matches the start.
 * Callback events are posted to the events loop: matches go to onBleDeviceFound, lost matches that
 * carry a device go to onBleDeviceLost, and failures go to onBleScanFailed.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.android.commons.util.PlatformVersion
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner

import java.io.IOException

internal class BleScanner21Impl(
    bluetooth: BluetoothController,
    eventsLoop: EventsLoop,
    private val scanner: PlatformScannerWrapperV21 = LollipopPlatformScanner(),
    version: PlatformVersion = Platform.version,
    private val settings: ScanSettings = createScanSettings(version),
    clock: PlatformClock = Platform.clock
) : BleScannerImpl(bluetooth, eventsLoop, clock) {

    private val callback =
        object : ScanCallback() {
            override fun onScanFailed(errorCode: Int) {
                // Already-started is ignored, so starting again during a running scan reports
                // nothing. Any other code, e.g. 2, becomes an IOException whose message is "Scan
                // failed with code: 2".
                if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
                    eventsLoop.post { onBleScanFailed(IOException("Scan failed with code: $errorCode")) }
                }
            }

            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                result?.let {
                    // A null result is dropped, and callback types other than the three listed are
                    // ignored.
                    when (callbackType) {
                        android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        android.bluetooth.le.ScanSettings.CALLBACK_TYPE_FIRST_MATCH -> {
                            eventsLoop.post { onBleDeviceFound(ScanResultImpl(it)) }
                        }
                        android.bluetooth.le.ScanSettings.CALLBACK_TYPE_MATCH_LOST -> {
                            // A lost result with no device is dropped. The whole result, not just
                            // its device, is wrapped for onBleDeviceLost.
                            result.device?.let {
                                eventsLoop.post { onBleDeviceLost(ScanResultImpl(result)) }
                            }
                        }
                    }
                }
            }
        }

    override fun startScanner(filter: ScannerSettings?): Boolean {
        // A null filter passes a null scan filter, so no filter is applied.
        return if (scanner.start(filter?.toScanFilter(), settings, callback)) {
            Log.bluetoothScanner.d("LE scanner started")
            true
        } else {
            Log.bluetoothScanner.e("Error starting LE scanner")
            false
        }
    }

    override fun stopScanner() {
        scanner.stop(callback)
        Log.bluetoothScanner.d("LE scanner stopped")
    }
}
