/*
 * Adds writing to a streamable BLE characteristic: a DataWriter shared from the BuffersFactory
 * sends outgoing data through writeValue. Each writer handed out holds a GATT usage that its close
 * releases. Errors and close go to both the writer and the streaming base class, while a finished
 * write only asks the writer to verify.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.core.DataChunk

internal class StreamableWritableBleCharacteristic(private val gatt: GattConnection,
                                                   private val characteristic: BluetoothGattCharacteristic,
                                                   factory: BuffersFactory,
                                                   repeatLast: Boolean,
                                                   private val mtu: Int = 20) : StreamableBleCharacteristic(gatt, characteristic, factory, repeatLast), WritableCharacteristic, BleCharacteristic {

    private val writer: DataWriter = factory.sharedWriter(::writeValue)

    override fun deliverError(error: Throwable) {
        writer.error(error)
        super.deliverError(error)
    }

    override fun close() {
        writer.close()
        super.close()
    }

    override fun deliverWriteFinished() {
        writer.verify()
    }

    /**
     * The usage is added as soon as the writer is created; BleValueWriter.close releases it at
     * most once through gatt::releaseUsage.
     */
    override fun newWriter(): CharacteristicValueWriter = BleValueWriter(writer, mtu, gatt::releaseUsage).apply { gatt.addUsage() }

    /**
     * Copies the requested range into its own array before writing; with data.size 50, the range
     * 40 to 50 uses WRITE_TYPE_DEFAULT while 0 to 20 does not. The result is always false.
     */
    private fun writeValue(writer: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean {
        // Only the last chunk of the data is written with a response
        gatt.writeData(characteristic, data.copyOfRange(fromIndex, toIndex), if(toIndex == data.size) WRITE_TYPE_DEFAULT else WRITE_TYPE_NO_RESPONSE)
        return false
    }
}
