package com.zalsavel.payments.android.readers.vendors.datecs.crone

import kotlin.math.min

/**
 * Crone data collector
 *
 * @param T type of the command
 */
abstract class CroneDataCollector<T> {

    /**
     * Holds only the header until the length is known, then it is replaced by an array of the full
     * frame size.
     */
    protected var command = ByteArray(CRONE_HEADER_SIZE)
    private var dataSize = 0
    private var expectedSize = CRONE_HEADER_SIZE

    /**
     * Append data to this data collector
     *
     * @return new position of reading on the buffer
     */
    fun append(buffer: ByteArray, offset: Int = 0, size: Int = buffer.size - offset): Int {

        // 1. Append - header
        var read = min(expectedSize - dataSize, size)
        // Copies at most what is still missing, so bytes of the next frame stay in the buffer.
        System.arraycopy(buffer, offset, command, dataSize, read)
        dataSize += read

        // 2. Need more bytes to calculate size of command (length of data + xor)
        if (dataSize == expectedSize && dataSize == CRONE_HEADER_SIZE) {

            // 3. Increase size of buffer
            val dataLength = ((0xFF and command[4].toInt()) shl 8) or (0xFF and command[5].toInt())
            // Full frame is header, payload and one checksum byte; a length field of 0x0010
            // expects 23 bytes.
            expectedSize = dataLength + CRONE_HEADER_SIZE + 1
            command = ByteArray(expectedSize).also { result ->
                System.arraycopy(command, 0, result, 0, command.size)

                // 4. Get data from buffer and append
                val left = min(expectedSize - CRONE_HEADER_SIZE, size - read)
                // Copies the payload bytes already present in this chunk; any remainder arrives on
                // later append calls.
                System.arraycopy(buffer, offset + read, result, command.size, left)
                read += left
                dataSize = command.size + left
            }
        }

        // Returned offset points at the first byte not consumed, which may be the start of the
        // next frame.
        return offset + read
    }

    /**
     * Check if we collected enough data
     */
    fun isReady() = expectedSize == dataSize

    /**
     * Build command
     */
    abstract fun build(): T
}
