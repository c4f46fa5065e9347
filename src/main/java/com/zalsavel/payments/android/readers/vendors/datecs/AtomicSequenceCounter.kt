/*
 * Shares a counter through AtomicInteger's atomic operations under SequenceCounter; toByte and
 * toShort keep only the low bits of the current value, so 300 gives byte 44.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import java.util.concurrent.atomic.AtomicInteger

internal class AtomicSequenceCounter(initialValue: Int) : AtomicInteger(initialValue),
    SequenceCounter {
    override fun toByte() = toInt().toByte()
    override fun toDouble() = super.toDouble()
    override fun toFloat() = super.toFloat()
    override fun toInt() = super.toInt()
    override fun toLong() = super.toLong()
    override fun toShort() = toInt().toShort()
}
