/*
 * Matches a TLV tag whose full tag value is 0x6F, usable as a predicate.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.TlvTag

internal object FullTag111Check : (TlvTag) -> Boolean {

    fun isFullTag111(tag: TlvTag): Boolean = tag.fullTag == 0x6FL

    override fun invoke(p1: TlvTag): Boolean = isFullTag111(p1)
}
