/*
 * Declares a blocking bond operation for one device. bond waits up to the given timeout and
 * returns a Boolean, while onBondStateChanged receives bond state updates. create defaults to the
 * shared Bluetooth events loop.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice

import com.zalsavel.android.commons.thread.EventsLoop

import java.util.concurrent.TimeUnit

/** Allows to bond with a [BluetoothDevice]. Execution is blocking. */
interface BondingLock {
    fun onBondStateChanged(state: Int)
    fun bond(timeout: Long, timeUnit: TimeUnit): Boolean

    companion object {
        fun create(device: BluetoothDevice, bluetooth: BluetoothController, eventsLoop: EventsLoop = Bluetooth.eventsLoop): BondingLock {
            return BondingLockImpl(bluetooth, eventsLoop, device)
        }
    }
}
