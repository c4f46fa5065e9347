/*
 * Implements BLE scanning through the older LeScanCallback interface. The same callback instance
 * is passed to the scanner wrapper on start and on stop, so a stop matches the earlier start. Each
 * reported device is posted to the events loop, where advertiseDataFactory parses its raw scan
 * record. The result is wrapped in a ScanResultImpl for onBleDeviceFound. Reports with a null
 * device are dropped.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner

internal class BleScanner14Impl(
    bluetooth: BluetoothController,
    eventsLoop: EventsLoop,
    private val scanner: PlatformScannerWrapperV14 = LegacyPlatformScanner(),
    internal val advertiseDataFactory: AdvertDataFactory = AdvertDataFactoryImpl(),
    clock: PlatformClock = Platform.clock
) : BleScannerImpl(bluetooth, eventsLoop, clock) {

    private val callback: BluetoothAdapter.LeScanCallback = LeScanCallbackImpl(eventsLoop)
    
    /**
     * Returns true only when the wrapper reports a successful start, logging the outcome either
     * way.
     */
    override fun startScanner(filter: ScannerSettings?): Boolean {
        return if (scanner.start(callback)) {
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

    private inner class LeScanCallbackImpl(private val loop: EventsLoop) : BluetoothAdapter.LeScanCallback {
        override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
            device?.let {
                // Posting makes the parsing and onBleDeviceFound run on the events loop rather
                // than inside onLeScan. The rssi is narrowed to Short, and a null scanRecord gives
                // an empty AdvertData.
                loop.post {
                    onBleDeviceFound(
                        ScanResultImpl(
                            it,
                            rssi.toShort(),
                            this@BleScanner14Impl.advertiseDataFactory.create(scanRecord)
                    ))
                }
            }
        }
    }
}
