package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.core.DataChunk

/**
 * Reads a data chunk from a Bluetooth characteristic.
 *
 * @param reader The `CharacteristicValueReader` instance for reading the Bluetooth characteristic value.
 *
 * @see CharacteristicValueReader
 * @see DataChunk
 */
internal class ChunkReaderAction(
    private val reader: CharacteristicValueReader
) : () -> DataChunk? {
    override fun invoke() = readChunk()

    /**
     * Each call performs one read of the characteristic and returns whatever chunk it yields.
     */
    fun readChunk() = reader.read()
}
