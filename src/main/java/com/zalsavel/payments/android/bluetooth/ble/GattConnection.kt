/*
 * Declares the operations used on one GATT connection, with a factory that builds it. The factory
 * starts a dedicated handler thread and builds a GattConnectionImpl on that thread's handler via
 * GattExecutorImpl. It then passes connectGatt a GattCallbackWrapper on the same handler, so
 * Android's callbacks and the connection's work share one thread.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler

import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.Service

import java.io.IOException

internal interface GattConnection {

    @get:Throws(InterruptedException::class)
    val services: List<Service>

    fun setNotificationsEnabled(characteristic: BluetoothGattCharacteristic, isEnabled: Boolean)

    fun writeData(characteristic: BluetoothGattCharacteristic, data: ByteArray, writeType: Int)

    fun requestData(characteristic: BluetoothGattCharacteristic)

    val isValid: Boolean

    fun disable()

    fun shutdown()

    fun addUsage()

    fun releaseUsage()


    /**
     * The companion is itself a function, so GattConnection(name, context, device, lock) builds a
     * connection and the companion can be passed wherever a factory of this type is expected.
     */
    companion object : (String, Context, BluetoothDevice, ConnectionLock) -> GattConnection {
        override fun invoke(name: String, context: Context, device: BluetoothDevice, connectionLock: ConnectionLock): GattConnection {
            // A name of "reader", for example, gives a thread called "reader-gatt-worker".
            val thread = MonitoredThreads.handlerThread("$name-gatt-worker")
            thread.start()
            val looper = thread.looper
            val handler = Handler(looper)

            val gattConnection = GattConnectionImpl(
                    device.address,
                    GattExecutorImpl(handler),
                    connectionLock,
                    ServicesFactoryImpl()
            )

            // autoConnect is false. A null return from connectGatt is turned into an IOException.
            device.connectGatt(context, false, GattCallbackWrapper(handler, gattConnection))
                ?: throw IOException("Can't open GATT connection")

            return gattConnection
        }
    }
}
