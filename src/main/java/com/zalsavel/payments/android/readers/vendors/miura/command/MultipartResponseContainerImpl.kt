/*
 * Builds one response from frames made of a byte, a flag byte, a length byte, that many data bytes
 * and a trailing checksum. The data parts are joined into the body that toResponse wraps.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

import com.zalsavel.payments.android.core.toHexString
import com.zalsavel.payments.android.readers.calculateXorChecksum

internal class MultipartResponseContainerImpl : MultipartResponseContainer {

    private var body = ByteArray(0)

    override var isUnsolicited = false
        private set

    override var dataSize = 0
        private set

    override var isReady = false
        private set

    override var isValid = true
        private set

    override fun toResponse(): Response = Response.wrap(body)

    override fun append(data: ByteArray, _offset: Int, _size: Int) {
        // A frame shorter than four bytes, or one that declares more data than it holds, ends the
        // container and marks it invalid.
        if (_size < 4) {
            isReady = true
            isValid = false
            return
        }

        val byte = data[_offset + 2].toInt() and 0xff

        if (byte + 4 > _size) {
            isReady = true
            isValid = false
            return
        }

        isValid = isValid
                && data.calculateXorChecksum(_offset, _size - 1) == data[_size + _offset - 1]

        isUnsolicited = isUnsolicited || (data[_offset + 1].toInt() and 0x40) == 0x40

        // When bit 0x01 is set, more frames follow; for example, flags 0x41 mark the container
        // unsolicited but not yet ready.
        isReady = !((data[_offset + 1].toInt() and 0x01) != 0x00)

        val newValue = ByteArray(dataSize + byte)

        System.arraycopy(body, 0, newValue, 0, dataSize)
        System.arraycopy(data, _offset + 3, newValue, dataSize, byte)

        body = newValue
        dataSize += byte
    }

    override fun toString(): String = "0x" + body.toHexString()
}
