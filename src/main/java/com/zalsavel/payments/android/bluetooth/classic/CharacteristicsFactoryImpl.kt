/*
 * Builds classic characteristics for one Bluetooth device, giving each the device, the requested
 * service UUID and the shared connection lock.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import java.util.UUID

internal class CharacteristicsFactoryImpl(
        private val device: BluetoothDevice,
        private val connectionLock: ConnectionLock) : CharacteristicsFactory {

    override fun create(uuid: UUID): ClassicCharacteristic = ClassicCharacteristicImpl(
            device,
            uuid,
            connectionLock)
}
