/*
 * Exposes one parsed TLV element as a read-only view over a region of a shared byte array, with no
 * copying. Its value can be indexed, iterated as a byte sequence, decoded as a string, or parsed
 * again as nested TLV.
 */
package com.zalsavel.payments.android.readers

import java.nio.charset.Charset

interface TlvTag : Sequence<Byte> {
    val tag: Long
    val group: Int
    val fullTag: Long
    val size: Int
    operator fun get(index: Int): Byte
    fun read(): TlvReader
    fun valueAsString(charset: Charset): String

    companion object {
        fun create(
            tag: Long,
            group: Int,
            fullTag: Long,
            data: ByteArray,
            offset: Int,
            size: Int
        ): TlvTag =
            ByteArrayTlvTag(tag, group, fullTag, data, offset, size)
    }
}

private class ByteArrayTlvTag(
    override val tag: Long,
    override val group: Int,
    override val fullTag: Long,
    private val data: ByteArray,
    private val offset: Int,
    override val size: Int
) : TlvTag {

    override fun get(index: Int): Byte = data[offset + index]

    /**
     * Nested parsing starts a new reader limited to this value's bytes, so the elements of a
     * constructed tag can be walked.
     */
    override fun read(): TlvReader = TlvReader.create(data, offset, size)
    override fun valueAsString(charset: Charset): String = String(data, offset, size, charset)
    override fun iterator(): Iterator<Byte> = object : Iterator<Byte> {
        private var index = 0
        override fun hasNext(): Boolean = index < this@ByteArrayTlvTag.size
        override fun next(): Byte = data[offset + index++]
    }
}
