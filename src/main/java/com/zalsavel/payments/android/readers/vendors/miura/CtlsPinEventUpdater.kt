/*
 * Rebuilds a CtlsPinEntrance from an existing one with the digits of a new PIN event and the
 * separately passed stats, keeping info, configuration and transaction.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.core.CardReaderStats

internal class CtlsPinEventUpdater(
    private val entrance: MiuraReader.State.CtlsPinEntrance,
    private val stats: CardReaderStats
) : (TlvTag) -> MiuraReader.State.CtlsPinEntrance? {

    override fun invoke(tag: TlvTag): MiuraReader.State.CtlsPinEntrance? = toCtlsPinEntrance(tag)

    fun toCtlsPinEntrance(tag: TlvTag): MiuraReader.State.CtlsPinEntrance? =
        tag.toPinEvent()?.let {
            MiuraReader.State.CtlsPinEntrance(
                entrance.info,
                stats,
                entrance.configuration,
                entrance.transaction,
                it.digits
            )
        }
}
