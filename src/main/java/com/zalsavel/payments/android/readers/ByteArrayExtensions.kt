package com.zalsavel.payments.android.readers

/**
 * XORs the bytes in the given range as unsigned values; an empty range gives 0.
 */
internal fun ByteArray.calculateXorChecksum(
    offset: Int = 0,
    size: Int = this.size - offset
): Byte {
    var checksum = 0
    asSequence().drop(offset).take(size).forEach { element ->
        checksum = checksum xor (element.toUnsignedInt())
    }
    return checksum.toByte()
}

/** The byte's bits as a value in 0..255. */
internal fun Byte.toUnsignedInt(): Int = toInt() and 0xFF

/** The byte's bits as a value in 0..255. */
internal fun Byte.toUnsignedLong(): Long = toLong() and 0xFFL
