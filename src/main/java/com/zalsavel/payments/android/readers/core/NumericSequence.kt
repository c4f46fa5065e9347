/*
 * Writes a number into a byte array region, and of wraps a Long in LongNumericSequence.
 */
package com.zalsavel.payments.android.readers.core

interface NumericSequence {
    companion object {

        fun of(value: Long): NumericSequence {
            return LongNumericSequence(value)
        }
    }

    fun encode(dest: ByteArray, offset: Int, size: Int)
}
