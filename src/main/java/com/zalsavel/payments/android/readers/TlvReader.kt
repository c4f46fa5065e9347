/*
 * Parses BER-style TLV data from a slice of a byte array, one element per next call. Each call
 * reads a tag header and a length, checks that the value fits in the slice, and returns a TlvTag
 * view before moving past the value. It returns null at the end of the slice, and the single
 * cursor makes calls strictly sequential.
 */
package com.zalsavel.payments.android.readers

import java.io.IOException

interface TlvReader {
    @Throws(IOException::class)
    operator fun next(): TlvTag?

    companion object {
        fun create(data: ByteArray, offset: Int = 0, size: Int = data.size - offset): TlvReader =
            ByteArrayTlvReader(data, offset, size)
    }
}

private class ByteArrayTlvReader(private val data: ByteArray, private val offset: Int, private val size: Int) :
    TlvReader {
    private var position: Int = offset

    override fun next(): TlvTag? {
        if (position >= offset + size)
            return null

        val header = readTagHeader()
        val (tag, group, fullTag) = header
        val length = readLength()
        if (length > offset + size - position)
            throw IOException("Tag [$header] value size is bigger than buffer")
        return TlvTag.create(tag, group, fullTag, data, position, length).also {
            position += length
        }
    }

    private fun readTagHeader(): Triple<Long, Int, Long> {
        var fullTag: Long = readByte().toUnsignedLong()
        // The group is the top three bits of the first tag byte, and the tag is the low five bits.
        // For 0x6F the group is 3 and the tag is 0x0F.
        val group = (data[position - 1].toUnsignedInt()).and(0xe0).ushr(5)
        var tag = fullTag.and(0x1f)

        // If the low five bits are all set, the tag number continues in the following bytes. Each
        // byte adds seven bits for as long as its high bit is set, and fullTag keeps every raw
        // byte.
        if (tag == 0x1fL) {
            tag = 0
            do {
                val value = readByte().toUnsignedLong()
                tag = tag.shl(7).or(value.and(0x7f))
                fullTag = fullTag.shl(8).or(value)
                if (tag > 0xffffffffL)
                    throw IOException("Tag value is bigger than 4 bytes")
            } while (value.and(0x80) == 0x80L)
        }
        return Triple(tag, group, fullTag)
    }

    private fun readLength(): Int {
        val length = readByte().toUnsignedLong()
        // In the short form 0x05 means length 5. Otherwise the low seven bits count the big-endian
        // length bytes that follow, so 0x82 0x01 0x00 gives 256. Lengths over 0xFFFF are rejected.
        if (length.and(0x80L) != 0x80L)
            return length.and(0x7f).toInt()

        var sum = 0L
        var shifts = length.and(0x7f)

        while (shifts-- > 0L) {
            sum = sum.shl(8).or(readByte().toUnsignedLong())
            if (sum > 0xffff)
                throw IOException("Length is too big")
        }
        return sum.toInt()
    }

    private fun readByte(): Byte {
        if (position >= offset + size)
            throw IOException("Unexpected end of buffer")
        return data[position++]
    }
}
