/*
 * Encodes a non-negative number as packed BCD digits into a byte slot.
 */
package com.zalsavel.payments.android.readers.core

/**
 * A non-negative number written as packed BCD, two decimal digits a byte, right-aligned in its
 * slot with leading zeros: 311209 in a 3-byte slot gives 31 12 09, and 1234 in a 6-byte slot gives
 * 00 00 00 00 12 34. Digits that do not fit the slot are dropped from the left.
 */
internal class LongNumericSequence(private val value: Long) : NumericSequence {

    override fun encode(dest: ByteArray, offset: Int, size: Int) {
        var rest = value
        // Fills the slot from its last byte back to offset. Example: 1234 with size 2 gives 0x34
        // at the last byte, then 0x12. Once rest reaches 0, the remaining bytes become 0x00.
        for (index in offset + size - 1 downTo offset) {
            val low = (rest % 10).toInt()
            val high = (rest / 10 % 10).toInt()
            dest[index] = (high shl 4 or low).toByte()
            rest /= 100
        }
    }

    override fun toString(): String = value.toString()
}
