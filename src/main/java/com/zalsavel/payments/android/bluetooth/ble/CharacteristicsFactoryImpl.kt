/*
 * Builds each characteristic type over one GATT connection and buffers factory, both held here and
 * passed to every instance it creates. Readable-writable and writable characteristics receive the
 * requested mtu, and both streamable types receive repeatLastValue unchanged.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.zalsavel.payments.android.bluetooth.BuffersFactory

internal class CharacteristicsFactoryImpl(private val gatt: GattConnection,
                                          private val factory: BuffersFactory) : CharacteristicsFactory {

    override fun createStreamableWritable(characteristic: BluetoothGattCharacteristic,
                                          repeatLastValue: Boolean,
                                          mtu: Int): BleCharacteristic = StreamableWritableBleCharacteristic(gatt, characteristic, factory, repeatLastValue)

    override fun createStreamable(characteristic: BluetoothGattCharacteristic,
                                  repeatLastValue: Boolean): BleCharacteristic = StreamableBleCharacteristic(gatt, characteristic, factory, repeatLastValue)

    override fun createReadableWriteable(characteristic: BluetoothGattCharacteristic,
                                         mtu: Int): BleCharacteristic = ReadableWritableBleCharacteristic(gatt, characteristic, factory, mtu)

    override fun createWritable(characteristic: BluetoothGattCharacteristic, mtu: Int): BleCharacteristic =
            WritableBleCharacteristic(gatt, characteristic, factory, mtu)

    override fun createReadable(characteristic: BluetoothGattCharacteristic): BleCharacteristic = ReadableBleCharacteristic(gatt, characteristic, factory)

}
