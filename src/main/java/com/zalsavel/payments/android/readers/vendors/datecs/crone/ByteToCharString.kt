/*
 * Turns a number's low byte into a one-character string, usable as a plain function.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

internal object ByteToCharString : (Number) -> String {

    fun asChar(b: Byte) = b.toChar().toString()

    override fun invoke(p1: Number): String = asChar(p1.toByte())
}
