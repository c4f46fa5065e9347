/*
 * Treats a byte-array slice as a reader response: its last two bytes are the status words, any
 * earlier bytes are read as TLV data, and the whole slice can be repacked for the backend.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.calculateXorChecksum

internal class BufferResponse(
        private val buffer: ByteArray,
        private val offset: Int,
        private val size: Int
) : Response {

    override val sw1: Int
    override val sw2: Int
    override val isFailure: Boolean
    init {
        require(size >= 2) { "Response body is too short" }

        sw1 = (buffer[offset + size - 2].toInt()) and 0xff
        sw2 = (buffer[offset + size - 1].toInt()) and 0xff
        // Only the status pair 0x90 0x00 counts as success; any other pair marks a failure.
        isFailure = sw1 != 0x90 || sw2 != 0
    }

    override fun tlvReader(): TlvReader {
        return TlvReader.create(buffer, offset, size - 2)
    }

    override fun packToBackendCommand(): ByteArray {

        // The packed layout is two header bytes, a big-endian length, the slice itself, then a
        // checksum; for example, a size of 2 gives 7 bytes.
        val data = ByteArray(5 + size)

        data[0] = 0x01
        data[1] = 0x00
        data[2] = ((size shr 8) and 0xff).toByte()
        data[3] = (size and 0xff).toByte()

        System.arraycopy(buffer, offset, data, 4, size)

        data[data.size - 1] = buffer.calculateXorChecksum(offset, size)

        return data
    }
}
