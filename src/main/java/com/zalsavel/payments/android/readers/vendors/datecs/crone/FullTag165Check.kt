/*
 * Matches a TLV tag whose full tag value is 0xA5, usable as a predicate.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.TlvTag

internal object FullTag165Check : (TlvTag) -> Boolean {

    fun isFullTag165(tag: TlvTag): Boolean = tag.fullTag == 0xA5L

    override fun invoke(p1: TlvTag): Boolean = isFullTag165(p1)
}
