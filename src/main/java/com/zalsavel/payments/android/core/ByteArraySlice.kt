/*
 * Presents size bytes of a shared array, starting at offset, as a DataChunk by shifting every
 * index by offset.
 */
package com.zalsavel.payments.android.core

internal class ByteArraySlice(private val data: ByteArray, private val offset: Int, override val size: Int) : DataChunk {

    override operator fun get(index: Int): Byte {
        return data[index + offset]
    }

    override fun copyOfRange(fromIndex: Int, toIndex: Int): ByteArray {
        // Both bounds are relative to the slice, so 0 maps to data[offset].
        return data.copyOfRange(fromIndex + offset, offset + toIndex)
    }

    override operator fun iterator(): Iterator<Byte> {
        return data.drop(offset).take(size).iterator()
    }

    override fun toString(): String {
        return "0x${data.toHexString(offset, size)}"
    }
}
