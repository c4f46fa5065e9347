/*
 * Pairs a TLV tag with its numeric id, for example to build a lookup keyed by id.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag

internal object TagPairMapper : (TlvTag) -> Pair<Long, TlvTag> {

    override fun invoke(tag: TlvTag): Pair<Long, TlvTag> = toTagPair(tag)

    fun toTagPair(tag: TlvTag): Pair<Long, TlvTag> = tag.tag to tag
}
