/*
 * Classic Bluetooth peripheral that discovers services lazily through SDP and caches them until
 * Bluetooth is disabled or stopped. Reading services runs discoverServices, which checks the
 * stopped flag and the bond state. Then, under a lock, it starts an SDP fetch when the device has
 * no UUIDs and waits on a condition that onServicesDiscovered signals. A state observer on the
 * events loop clears the cache, sets stopped, wakes waiters and then closes the removed services.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.BluetoothInfo
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.BondingLock
import com.zalsavel.payments.android.bluetooth.Service
import com.zalsavel.payments.android.bluetooth.bluetooth
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ClassicPeripheralImpl(
        bluetooth: BluetoothController,
        private val bluetoothInfo: BluetoothInfo,
        private val device: BluetoothDevice,
        private val factory: ServiceFactory,
        private val bondingLock: BondingLock,
        private val discoveryTimeout: Long,
        private val discoveryTimeoutUnits: TimeUnit,
        eventsLoop: EventsLoop
) : ClassicPeripheral {

    /**
     * Set on Disabled or Stopped and cleared on Working; volatile because discoverServices reads
     * it before taking the lock.
     */
    @Volatile
    private var stopped: Boolean = false

    /**
     * Written only under the lock, but read without it in the fast path and in onLinkStateChanged.
     */
    @Volatile
    private var cachedServices: ServiceList? = null

    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    init {
        bluetooth.state.addObserver({ it ->
            if (it is Bluetooth.State.Disabled || it is Bluetooth.State.Stopped) {
                val removed = lock.withLock {
                    val current = cachedServices
                    cachedServices = null
                    stopped = true
                    // Wakes any discoverServices call waiting on SDP, so it rechecks stopped and
                    // throws instead of waiting out the full timeout.
                    condition.signalAll()
                    current
                }

                // Closed outside the lock; the cache is already null, so a later discovery builds
                // fresh services.
                removed?.services?.forEach {
                    it.close()
                }

            } else if (it is Bluetooth.State.Working) {
                stopped = false
            }
        }, eventsLoop)
    }

    override val address: String = device.address

    override val services: List<Service>
        get() = discoverServices().services

    /**
     * Called when SDP results arrive; wakes the thread waiting in discoverServices so it can read
     * device.uuids.
     */
    override fun onServicesDiscovered() {
        lock.withLock {
            condition.signalAll()
        }
    }

    override fun onLinkStateChanged(state: Int) {
        cachedServices?.services?.forEach {
            it.onLinkStateChanged(state)
        }
    }

    override fun bond(timeout: Long, timeUnit: TimeUnit): BondResult {
        // An already bonded device never touches the bonding lock.
        if (device.bondState == BluetoothDevice.BOND_BONDED) return BondResult.AlreadyBonded

        try {
            // the given timeout is ignored; bonding always waits a fixed 40 seconds
            if (bondingLock.bond(40L, TimeUnit.SECONDS)) {
                // A true result only means the wait ended, so the bond state is read again to tell
                // success from failure.
                return if (device.bondState == BluetoothDevice.BOND_BONDED) BondResult.Bonded else BondResult.Failed
            } else {
                Log.bluetooth.e("Timeout reached while bonding to ${device.address}")
                return BondResult.Failed
            }
        } catch (e: IOException) {
            Log.bluetooth.e("Bonding to ${device.address} failed", e)
            return BondResult.Failed
        }
    }

    private fun discoverServices(): ServiceList {
        if (stopped) throw IOException("Peripheral is stopped")
        if (isUnbonded()) throw DeviceIsNotBondedException()

        // Fast path without the lock; the same checks repeat inside it because state can change
        // while waiting for the lock.
        cachedServices?.let {
            return it
        }

        return lock.withLock {

            if (stopped) throw IOException("Peripheral is stopped")
            if (isUnbonded()) throw DeviceIsNotBondedException()

            cachedServices?.let {
                return it
            }

            if (device.uuids.isNullOrEmpty()) {
                device.fetchUuidsWithSdp()

                // await returns false when the timeout passes with no signal, which ends discovery
                // with an IOException.
                condition.await(discoveryTimeout, discoveryTimeoutUnits) || throw IOException("Can't discover services from ${device.name}")
                if (stopped) throw IOException("Peripheral is stopped")
            }

            cachedServices?.let {
                return it
            }

            // Still null after a signal means SDP returned nothing.
            val uuids = device.uuids
                    ?: throw IOException("SDP request timeout. Most probably device is unreachable.")

            // One service per advertised UUID, so a device reporting two UUIDs yields a list of
            // two services.
            val services = uuids.map { factory.create(it.uuid) }.toList()

            val serviceList = ServiceList(services)
            cachedServices = serviceList
            serviceList
        }
    }

    private fun isUnbonded(): Boolean {
        // While the adapter reports disabled, this returns false, so discovery does not throw
        // DeviceIsNotBondedException.
        return bluetoothInfo.isEnabled() && device.bondState != BluetoothDevice.BOND_BONDED
    }

    private class ServiceList(val services: List<ClassicService>)
}
