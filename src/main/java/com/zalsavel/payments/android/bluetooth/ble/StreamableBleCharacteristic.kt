/*
 * Exposes a notifying characteristic as a round buffer that device notifications fill through
 * deliverValue. Readers are counted. The first reader adds a connection usage and enables
 * notifications, and the last reader to close disables them and releases the usage. When
 * repeatLast is true, the same flag configures the round buffer, and the first reader also
 * triggers one read request.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.DataBuffer
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.core.DataChunk
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

internal open class StreamableBleCharacteristic(
    private val gatt: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    factory: BuffersFactory,
    private val repeatLast: Boolean) : StreamableCharacteristic,
    BleCharacteristic {

    final override val uuid: UUID = characteristic.uuid
    private val buffer: DataBuffer = factory.roundBuffer(repeatLast)
    /**
     * Open reader count. For example, open two readers and close one: the count is 1 and
     * notifications stay on until the second reader closes.
     */
    private val readersCount = AtomicInteger()

    final override fun deliverValue(value: ByteArray) {
        buffer.push(value)
    }

    override fun deliverError(error: Throwable) {
        buffer.error(error)
    }

    override fun close() {
        buffer.close()
    }

    override fun deliverWriteFinished() {
        throw AssertionError("Should never be called")
    }

    final override fun newReader(): CharacteristicValueReader = StreamableValueReader().also {
        if(readersCount.incrementAndGet() == 1) {
            gatt.addUsage()
            // The setup order, addUsage then enabling notifications, is undone in reverse by
            // closeReader.
            gatt.setNotificationsEnabled(characteristic, true)
            if(repeatLast) {
                // The buffer has no fetch callback, so this is the only explicit read, issued once
                // per 0→1 transition of the reader count.
                gatt.requestData(characteristic)
            }
        }
    }

    private fun closeReader() {
        if(readersCount.decrementAndGet() == 0) {
            gatt.setNotificationsEnabled(characteristic, false)
            gatt.releaseUsage()
        }
    }

    private inner class StreamableValueReader: CharacteristicValueReader {

        private val bufferReader = buffer.newReader()

        override fun read(): DataChunk? = buffer.read(bufferReader)

        override fun close() {
            // The count drops only when the buffer's closeReader returns true, which gates
            // disabling notifications on the last close.
            if(buffer.closeReader(bufferReader)) {
                closeReader()
            }
        }
    }
}
