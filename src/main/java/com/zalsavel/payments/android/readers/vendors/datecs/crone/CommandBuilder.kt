/*
 * Lays out one Crone frame. Byte 0 holds the sequence's low byte, bytes 1–2 hold the opcode and
 * bytes 4–5 the data length, both big-endian, and byte 3 stays zero. Data starts at byte 6, and
 * the last byte is the XOR checksum. Call data() before build(), or the frame carries no data.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.calculateXorChecksum

/**
 * Crone command builder
 */
internal class CommandBuilder(private val sequence: Short, private val opCode: Int) {
    private var dataOffset: Int = 0
    private var data: ByteArray = byteArrayOf()
    private var dataSize: Int = data.size

    /**
     * Set command data
     *
     * @return this builder
     */
    fun data(message: ByteArray, offset: Int = 0, size: Int = message.size - offset) = apply {
        data = message
        dataOffset = offset
        dataSize = size
    }

    /**
     * Build command
     */
    fun build(): CroneCommand {
        // Header, data and one checksum byte: a 16-byte key gives 6 + 16 + 1 = 23 bytes.
        val result = ByteArray(CRONE_HEADER_SIZE + 1 + dataSize)
        result[0] = sequence.toByte()
        result[1] = (0xFF and (opCode shr 8)).toByte()
        result[2] = (0xFF and opCode).toByte()
        result[4] = (0xFF and (dataSize shr 8)).toByte()
        result[5] = (0xFF and dataSize).toByte()
        System.arraycopy(data, dataOffset, result, CRONE_HEADER_SIZE, dataSize)
        // The checksum is computed over every byte before the last one.
        result[result.lastIndex] = result.calculateXorChecksum(0, result.lastIndex)
        return CroneCommandImpl(result)
    }
}
