/*
 * Wraps a TlvReader as a zero-argument function that returns its next tag or null, so it can feed
 * generateSequence, which stops at the first null.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.TlvTag

internal class NextTagAction(
    private val reader: TlvReader,
) : () -> TlvTag? {
    fun nextTag(): TlvTag? = reader.next()

    override fun invoke(): TlvTag? = nextTag()
}
