/*
 * Frames command bytes for the reader: pack wraps a payload of at most 255 bytes in a header of 1,
 * 0 and the length, followed by an XOR checksum byte, and the frame is written through a
 * CharacteristicValueWriter. A 5-byte command yields a 9-byte frame.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.calculateXorChecksum

import java.io.IOException

internal interface RequestContainer : Container {

    @Throws(IOException::class, InterruptedException::class)
    fun write(writer: CharacteristicValueWriter)

    companion object {

        /**
         * Packs data to a new container.
         */

        fun pack(data: ByteArray, offset: Int = 0, size: Int = data.size - offset): RequestContainer {
            if (size > 255) {
                throw IllegalArgumentException("Commands can't be longer than 255 bytes. Current command size is $size bytes")
            }

            // 3 header bytes, payload and checksum byte
            var containerBuffer = ByteArray(3 + size + 1)
            containerBuffer[0] = 1
            // reserved
            containerBuffer[1] = 0
            // packet length
            containerBuffer[2] = (size and 0xFF).toByte()

            System.arraycopy(data, offset, containerBuffer, 3, size)

            val toIndex = containerBuffer.lastIndex
            containerBuffer[toIndex] = containerBuffer.calculateXorChecksum(0, toIndex)
            return RequestContainerImpl(containerBuffer)
        }

        // Keeps the bytes between a four-byte prefix and one trailing byte; input shorter than
        // five bytes gives a negative size and throws.
        fun repackFromBackendCommand(data: ByteArray): RequestContainer =
                pack(data, 4, data.size - 5)
    }
}
