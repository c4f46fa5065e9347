/*
 * Advances a TlvReader by one tag and returns it, or null as the reader reports, through a
 * function-typed object.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.TlvTag

internal object NextTagReader : (TlvReader) -> TlvTag? {

    fun readTag(reader: TlvReader): TlvTag? = reader.next()

    override fun invoke(p1: TlvReader): TlvTag? = readTag(p1)
}
