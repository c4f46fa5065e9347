/*
 * Builds a CtlsPinEntrance state from a PIN event in the tag. It carries over info, configuration
 * and transaction from the waiting-for-card state and uses the separately passed stats, not the
 * card state's own.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.core.CardReaderStats

internal class CtlsPinEventMapper(
    private val card: MiuraReader.State.TransactionWaitingForCard,
    private val stats: CardReaderStats
) : (TlvTag) -> MiuraReader.State.CtlsPinEntrance? {

    override fun invoke(tag: TlvTag): MiuraReader.State.CtlsPinEntrance? = toCtlsPinEntrance(tag)

    fun toCtlsPinEntrance(tag: TlvTag): MiuraReader.State.CtlsPinEntrance? =
        tag.toPinEvent()?.let {
            MiuraReader.State.CtlsPinEntrance(
                card.info,
                stats,
                card.configuration,
                card.transaction,
                it.digits
            )
        }
}
