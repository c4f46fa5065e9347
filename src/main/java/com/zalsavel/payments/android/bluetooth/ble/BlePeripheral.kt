/*
 * Gives BlePeripheral factory functions that build GattPeripheral instances. The first create
 * takes every collaborator, including a function from address to GattConnection and an events
 * loop. The second builds those two from a Context and the shared Bluetooth.eventsLoop, then
 * delegates to the first.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.Peripheral

interface BlePeripheral : Peripheral {

    companion object {

        /**
         * Taking the connection factory and loop as parameters lets a caller supply its own
         * instead of the ones the second overload builds.
         */
        internal fun create(
            bluetooth: Bluetooth,
            scanner: BluetoothScannerHelper,
            connectionLock: ConnectionLock,
            device: BluetoothDevice,
            gattConnectionFactory: (address: String) -> GattConnection,
            eventsLoop: EventsLoop
        ): BlePeripheral {
            // The argument order here differs from this method's parameters: the events loop comes
            // second and the connection factory last.
            return GattPeripheral(
                bluetooth,
                eventsLoop,
                device,
                scanner,
                connectionLock,
                gattConnectionFactory)
        }

        /**
         * Entry point: builds a GattConnection per address and uses the shared Bluetooth events
         * loop.
         */
        internal fun create(
            context: Context,
            bluetooth: Bluetooth,
            scanner: BluetoothScannerHelper,
            connectionLock: ConnectionLock,
            device: BluetoothDevice
        ): BlePeripheral {
            return create(
                bluetooth,
                scanner,
                connectionLock,
                device,
                {
                    // Receives the address as it. The context, device and lock are captured from
                    // the enclosing overload's parameters.
                    GattConnection(
                        it,
                        context,
                        device,
                        connectionLock)
                },
                Bluetooth.eventsLoop)
        }
    }
}
