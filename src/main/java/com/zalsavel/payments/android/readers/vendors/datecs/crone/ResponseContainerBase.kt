/*
 * Reads a response frame's header: byte 0 must be 0x11, bytes 2–3 are the big-endian status, and
 * bytes 4–5 are the payload size. A frame shorter than 6 bytes gets status -1 and size 0, and is
 * never valid.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.calculateXorChecksum

internal open class ResponseContainerBase(
    protected val buffer: ByteArray,
    protected val offset: Int,
    protected val bufferSize: Int
) : ResponseContainer {

    override val status = if (bufferSize >= 6) buffer[offset + 2].toInt() and 0xff shl 8 or (buffer[offset + 3].toInt() and 0xff) else -1

    override val size = if (bufferSize >= 6) buffer[offset + 4].toInt() and 0xff shl 8 or (buffer[offset + 5].toInt() and 0xff) else 0

    /**
     * The frame is valid when byte 0 is 0x11 and the byte after the payload equals the XOR of the
     * header and payload; this is checked only on first access.
     */
    override val isValid: Boolean by lazy {
        bufferSize >= 6
                && 6 + size < bufferSize
                && offset + 6 + size < buffer.size
                && buffer[offset] == 0x11.toByte()
                && buffer.calculateXorChecksum(offset, 6 + size) == buffer[offset + 6 + size]
    }

    operator fun get(index: Int) = buffer[offset + 6 + index]
}
