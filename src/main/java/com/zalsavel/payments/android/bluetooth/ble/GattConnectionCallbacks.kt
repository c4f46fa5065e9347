/*
 * Receives GATT events on the handler thread they were posted to. Characteristic events carry the
 * service, UUID and value captured at callback time instead of the characteristic object. The
 * remaining events pass the BluetoothGatt and status through unchanged.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService

import java.util.UUID

internal interface GattConnectionCallbacks {
    fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int)
    fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int)
    fun onCharacteristicWrite(status: Int, service: BluetoothGattService?, characteristic: UUID?, value: ByteArray?)
    fun onCharacteristicRead(status: Int, service: BluetoothGattService?, characteristic: UUID?, value: ByteArray?)
    fun onCharacteristicChanged(service: BluetoothGattService?, characteristic: UUID?, value: ByteArray?)
    fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int)
}
