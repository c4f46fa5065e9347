/*
 * Write-only BLE characteristic: a DataWriter shared from the BuffersFactory passes outgoing data
 * to writeValue on the GATT connection. Each writer handed out holds a GATT usage until it is
 * closed. Errors, write completion and close are forwarded straight to that shared writer.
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
import java.util.UUID

internal class WritableBleCharacteristic(private val gatt: GattConnection,
                                         private val characteristic: BluetoothGattCharacteristic,
                                         factory: BuffersFactory,
                                         private val mtu: Int = 20) : WritableCharacteristic, BleCharacteristic {

    override val uuid: UUID = characteristic.uuid
    private val writer: DataWriter = factory.sharedWriter(::writeValue)

    /**
     * The GATT usage is added at creation and released by BleValueWriter.close, which runs
     * releaseUsage at most once.
     */
    override fun newWriter(): CharacteristicValueWriter = BleValueWriter(writer, mtu, gatt::releaseUsage).apply { gatt.addUsage() }

    override fun deliverValue(value: ByteArray) {
        // Incoming values are not expected here; any delivery fails with an AssertionError.
        throw AssertionError("Should never be called")
    }

    override fun deliverError(error: Throwable) = writer.error(error)
    override fun deliverWriteFinished() = writer.verify()
    override fun close() = writer.close()

    /**
     * Copies the requested range into its own array before writing; with data.size 30, the range
     * 20 to 30 uses WRITE_TYPE_DEFAULT and 0 to 20 uses WRITE_TYPE_NO_RESPONSE. The result is
     * always false.
     */
    private fun writeValue(writer: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean {
        // Only the last chunk of the data is written with a response
        gatt.writeData(characteristic, data.copyOfRange(fromIndex, toIndex), if(toIndex == data.size) WRITE_TYPE_DEFAULT else WRITE_TYPE_NO_RESPONSE)
        return false
    }
}
