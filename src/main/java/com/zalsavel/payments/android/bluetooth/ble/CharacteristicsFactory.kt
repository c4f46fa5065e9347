/*
 * Declares how each kind of BLE characteristic object is built from a GATT characteristic;
 * BleServiceImpl picks which method to call from the characteristic's property flags. Every
 * writable variant takes an mtu that defaults to DEFAULT_WRITE_MTU.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic

interface CharacteristicsFactory {

    fun createReadable(characteristic: BluetoothGattCharacteristic): BleCharacteristic

    fun createWritable(
        characteristic: BluetoothGattCharacteristic,
        mtu: Int = DEFAULT_WRITE_MTU
    ): BleCharacteristic

    fun createReadableWriteable(
        characteristic: BluetoothGattCharacteristic,
        mtu: Int = DEFAULT_WRITE_MTU
    ): BleCharacteristic

    fun createStreamable(
        characteristic: BluetoothGattCharacteristic,
        repeatLastValue: Boolean
    ): BleCharacteristic

    fun createStreamableWritable(
        characteristic: BluetoothGattCharacteristic,
        repeatLastValue: Boolean,
        mtu: Int = DEFAULT_WRITE_MTU
    ): BleCharacteristic

}
