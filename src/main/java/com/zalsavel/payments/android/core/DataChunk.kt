/*
 * A read-only byte sequence with indexing, iteration and range copies; wrap builds one over an
 * array slice and defaults to the whole array.
 */
package com.zalsavel.payments.android.core

interface DataChunk {

    companion object {
        fun wrap(data: ByteArray, offset: Int = 0, size: Int = data.size): DataChunk = ByteArraySlice(data, offset, size)
    }

    val size: Int

    operator fun get(index: Int): Byte

    operator fun iterator(): Iterator<Byte>

    fun copyOfRange(fromIndex: Int = 0, toIndex: Int = size): ByteArray

    override fun toString(): String
}
