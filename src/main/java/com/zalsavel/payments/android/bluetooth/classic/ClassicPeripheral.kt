/*
 * Contract for a classic Bluetooth peripheral that is told when service discovery finishes and
 * when its link state changes, and that can bond with its device. The companion factory builds a
 * ClassicPeripheralImpl, by default on the shared Bluetooth events loop, with a BondingLock made
 * for the device on that loop and a 30-second wait for service discovery.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.BluetoothInfo
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.BondingLock
import com.zalsavel.payments.android.bluetooth.Peripheral
import java.util.concurrent.TimeUnit

internal interface ClassicPeripheral : Peripheral {

    fun onServicesDiscovered()

    fun onLinkStateChanged(state: Int)

    fun bond(timeout: Long, timeUnit: TimeUnit): BondResult

    companion object {
        fun create(
            bluetooth: BluetoothController,
            bluetoothInfo: BluetoothInfo,
            device: BluetoothDevice,
            factory: ServiceFactory,
            eventsLoop: EventsLoop = Bluetooth.eventsLoop,
            bondLock: BondingLock = BondingLock.create(device, bluetooth, eventsLoop),
            discoveryTimeout: Long = 30L,
            discoveryTimeoutUnits: TimeUnit = TimeUnit.SECONDS
        ): ClassicPeripheral {
            return ClassicPeripheralImpl(
                bluetooth,
                bluetoothInfo,
                device,
                factory,
                bondLock,
                discoveryTimeout,
                discoveryTimeoutUnits,
                eventsLoop)
        }
    }
}
