/*
 * Exposes one BLE device as a peripheral whose services come from a lazily opened GATT connection.
 * Reading services calls obtainConnection, which reuses a valid cached connection or creates one
 * through the factory under both a local lock and the ConnectionLock. An observer on the Bluetooth
 * state, run on the given events loop, sets the stopped flag and drops the connection when
 * Bluetooth is disabled or stopped, and clears the flag when it is working again.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.ScannerType
import com.zalsavel.payments.android.bluetooth.Service
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class GattPeripheral(bluetooth: Bluetooth,
                              eventsLoop: EventsLoop,
                              private val device: BluetoothDevice,
                              private val scannerHelper: BluetoothScannerHelper,
                              private val connectionLock: ConnectionLock,
                              private val gattConnectionFactory: (String) -> GattConnection) : BlePeripheral {

    /**
     * Volatile so the unlocked fast path in obtainConnection sees updates from the state observer.
     */
    @Volatile
    private var stopped = false
    private val lock = ReentrantLock()

    @Volatile
    private var connection: GattConnection? = null
    private val scannerSettings =
            ScannerSettings.Builder(ScannerType.LowEnergy)
                    .address(device.address)
                    .build()

    override val address: String = device.address

    init {
        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {

            override fun onNext(state: Bluetooth.State) {
                // Disabled calls disable() and Stopped calls shutdown() on the connection; both
                // run under the lock so obtainConnection cannot cache a new connection during
                // teardown.
                when (state) {
                    is Bluetooth.State.Disabled -> lock.withLock {
                        stopped = true
                        connection?.disable()
                        connection = null
                    }
                    is Bluetooth.State.Stopped -> lock.withLock {
                        stopped = true
                        connection?.shutdown()
                        connection = null
                    }
                    is Bluetooth.State.Working -> stopped = false
                    else -> Unit
                }
            }
        }, eventsLoop)
    }

    override val services: List<Service>
        get() = obtainConnection().services

    private fun obtainConnection(): GattConnection {
        if (stopped) {
            throw IOException("Peripheral is stopped")
        }
        // Unlocked fast path: a cached connection is returned as long as it is still valid.
        connection?.let {
            if (it.isValid) {
                return it
            }
        }
        // Bonded devices are connected directly; any other device must first show up in a scan
        // filtered to its address.
        if(device.bondState != BluetoothDevice.BOND_BONDED) {
            val event = scannerHelper.newScanner(scannerSettings).use {
                try {
                    // Waits up to 40 seconds for the first matching result; a timeout becomes null
                    // and is reported below as an IOException.
                    it.next(40, TimeUnit.SECONDS)
                } catch (e: TimeoutException) {
                    null
                }
            }
            if (event == null) {
                throw IOException("The device lookup failed")
            }
        }
        // Re-checks stopped and the cached connection under the lock, since another thread or a
        // state change may have acted after the unlocked checks.
        lock.withLock {
            if (stopped) {
                throw IOException("Peripheral is stopped")
            }
            connection?.let {
                if (it.isValid) {
                    return it
                }
            }
            // Waits at most 5 seconds for the ConnectionLock and reports failure as a timeout
            // IOException.
            if (!connectionLock.lock(5, TimeUnit.SECONDS)) {
                throw IOException("GATT connection timeout")
            }
            try {
                // The factory gets the device name, or the address when the name is null, and its
                // result is cached for later calls.
                return gattConnectionFactory(device.name ?: device.address).also { connection = it }
            } catch (e: Exception) {
                // Only a failed factory call releases the ConnectionLock here; after a successful
                // call it stays held.
                connectionLock.unlock()
                throw e
            }
        }
    }
}
