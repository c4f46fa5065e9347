/*
 * Exposes a readable GATT characteristic through one shared DataBuffer that any number of readers
 * consume. Values from the device enter through deliverValue and errors through deliverError, both
 * pushed into the buffer. The buffer asks for new data by calling fetchData, which issues a read
 * request on the connection. Readers are counted, so the connection usage is added when the first
 * reader opens and released when the last one closes.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.zalsavel.payments.android.bluetooth.BufferReader
import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.DataBuffer
import com.zalsavel.payments.android.bluetooth.ReadableCharacteristic
import com.zalsavel.payments.android.core.DataChunk
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

internal open class ReadableBleCharacteristic(
    private val gatt: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    factory: BuffersFactory
) : ReadableCharacteristic,
    BleCharacteristic {

    private val buffer: DataBuffer

    /**
     * Number of open readers. Only the 0→1 and 1→0 transitions touch the connection. For example,
     * two readers call addUsage once; closing both calls releaseUsage once.
     */
    private val readersCount = AtomicInteger()

    init {
        // fetchData is passed to the buffer as its fetch callback, so the buffer decides when a
        // device read is requested.
        buffer = factory.sharedBuffer(this::fetchData)
    }

    final override val uuid: UUID = characteristic.uuid

    final override fun newReader(): CharacteristicValueReader = BufferValueReader().also {
        if(readersCount.incrementAndGet() == 1) {
            gatt.addUsage()
        }
    }

    private fun closeReader() {
        if(readersCount.decrementAndGet() == 0) {
            gatt.releaseUsage()
        }
    }

    /**
     * The buffer argument is ignored; each call requests a read of this characteristic.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun fetchData(buffer: DataBuffer) {
        gatt.requestData(characteristic)
    }

    final override fun deliverValue(value: ByteArray) {
        buffer.push(value)
    }

    override fun deliverError(error: Throwable) {
        buffer.error(error)
    }

    override fun deliverWriteFinished() {
        throw AssertionError("Should never be called")
    }

    /**
     * Closes only the buffer; reader counts and connection usage are not touched here.
     */
    override fun close() {
        buffer.close()
    }

    private inner class BufferValueReader: CharacteristicValueReader {

        private val bufferReader: BufferReader = buffer.newReader()

        override fun read(): DataChunk? = buffer.read(bufferReader)

        override fun close() {
            // The shared reader count drops only when the buffer's closeReader returns true, so
            // the release on the last close depends on the buffer accepting this reader's close.
            if(buffer.closeReader(bufferReader)) {
                closeReader()
            }
        }
    }
}
