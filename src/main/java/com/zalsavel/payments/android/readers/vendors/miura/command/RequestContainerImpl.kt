/*
 * Wraps an outgoing command frame whose length is read from its third byte. Validity compares the
 * checksum of all but the last byte with that last byte, and is recomputed on each access. Write
 * sends the whole slice as one chunk.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.core.toHexString
import com.zalsavel.payments.android.readers.calculateXorChecksum

internal class RequestContainerImpl(
        private val buffer: ByteArray,
        private val offset: Int = 0,
        private val size: Int = buffer.size - offset
) : RequestContainer {

    override val isValid: Boolean
        get() = buffer.calculateXorChecksum(offset, size - 1) == buffer[offset + size - 1]

    override val dataSize: Int = buffer[offset + 2].toInt() and 0xff

    override fun write(writer: CharacteristicValueWriter) {

        writer.write(DataChunk.wrap(buffer, offset, size))
    }

    override fun toString(): String {
        return "0x" + buffer.toHexString(offset, size)
    }
}
