/*
 * Moves Android GATT callbacks off the thread Android delivers them on and onto the given
 * handler's thread, where GattConnectionCallbacks handles them. Each override posts exactly one
 * call to the matching callback method, and some log the event first. Connection-state,
 * service-discovery and descriptor events pass the BluetoothGatt through unchanged. Characteristic
 * events are reduced to their service, UUID and value.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler

import com.zalsavel.android.commons.util.Log

/**
 * A single handler queue runs the posted events one at a time, in the order they arrived.
 */
internal class GattCallbackWrapper(private val handler: Handler, private val callback: GattConnectionCallbacks) : BluetoothGattCallback() {

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        Log.bluetoothGattWrapper.d("New connection state for [${gatt?.device?.address}] state: $newState, status $status")
        handler.post {
            callback.onConnectionStateChange(gatt, status, newState)
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        Log.bluetoothGattWrapper.d("Services discovered: $status device: ${gatt?.device?.address}")
        handler.post {
            callback.onServicesDiscovered(gatt, status)
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        // The value is copied on the callback thread, before posting to the handler
        val value = characteristic?.value
        handler.post {
            callback.onCharacteristicWrite(status, characteristic?.service, characteristic?.uuid, value)
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        // As in onCharacteristicWrite, the value is read before posting. The handler then gets the
        // bytes for this read rather than whatever the characteristic holds when the posted block
        // runs.
        val value = characteristic?.value
        handler.post {
            callback.onCharacteristicRead(status, characteristic?.service, characteristic?.uuid, value)
        }
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        Log.bluetoothGattWrapper.d("Characteristic changed: ${characteristic?.uuid} device: ${gatt?.device?.address}")
        // Notifications can arrive in quick succession, so the value is captured here, per event,
        // before the post.
        val value = characteristic?.value
        handler.post {
            callback.onCharacteristicChanged(characteristic?.service, characteristic?.uuid, value)
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        Log.bluetoothGattWrapper.d("Descriptor updated: ${descriptor?.uuid} device: ${gatt?.device?.address}")
        handler.post {
            callback.onDescriptorWrite(gatt, descriptor, status)
        }
    }
}
