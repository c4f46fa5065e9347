/*
 * Adds writing to the readable characteristic. All writers share one DataWriter, which calls
 * writeValue with a range of the outgoing chunk, and writeValue sends that range to the
 * connection. Errors reach both the writer and the read buffer, and the device's write
 * confirmation goes to the writer's verify.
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

/**
 * mtu defaults to 20 and is passed only to each new BleValueWriter.
 */
internal class ReadableWritableBleCharacteristic(
    private val gatt: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    factory: BuffersFactory,
    private val mtu: Int = 20
) : ReadableBleCharacteristic(gatt, characteristic, factory), WritableCharacteristic {

    private val writer: DataWriter = factory.sharedWriter(this::writeValue)

    /**
     * Unlike readers, every writer adds one connection usage with no first-writer check, and
     * passes gatt::releaseUsage to BleValueWriter.
     */
    override fun newWriter(): CharacteristicValueWriter = BleValueWriter(writer, mtu, gatt::releaseUsage).also {
        gatt.addUsage()
    }

    /**
     * The writer is failed before the read buffer, so pending writes and readers both see the
     * error.
     */
    override fun deliverError(error: Throwable) {
        writer.error(error)
        super.deliverError(error)
    }

    override fun deliverWriteFinished() {
        writer.verify()
    }

    /**
     * Closes the shared writer first, then the read buffer through the superclass.
     */
    override fun close() {
        writer.close()
        super.close()
    }

    private fun writeValue(writer: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean {

        // Only the last chunk of the data waits for a write response
        val writeType = if(toIndex == data.size) {
            WRITE_TYPE_DEFAULT
        } else {
            WRITE_TYPE_NO_RESPONSE
        }

        // Only the [fromIndex, toIndex) slice is copied. For a 50-byte chunk sent as 0..20, 20..40
        // and 40..50, only 40..50 ends at data.size, so it alone uses WRITE_TYPE_DEFAULT.
        gatt.writeData(characteristic, data.copyOfRange(fromIndex, toIndex), writeType)
        // Returns false for every slice; the DataWriter interprets this result.
        return false
    }
}
