/*
 * Matches TLV tags whose short tag value, not the full tag, is 0x14.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.TlvTag

internal object Tag20Check : (TlvTag) -> Boolean {

    fun isTag20(tag: TlvTag): Boolean = tag.tag == 0x14L

    override fun invoke(p1: TlvTag): Boolean = isTag20(p1)
}
