/*
 * Moves a starting EMV transaction into PinEntrance when the tag holds a PIN event, copying the
 * transaction's fields and taking the digits from the event. Without an event, the starting state
 * itself is returned.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.core.ReaderState

internal class PinEntranceMapper(
    private val transaction: MiuraReader.State.StartingEmvTransaction
) : (TlvTag) -> ReaderState {

    override fun invoke(tag: TlvTag): ReaderState = toPinEntrance(tag)

    fun toPinEntrance(tag: TlvTag): ReaderState =
        tag.toPinEvent()?.let {
            // The transaction's events fill the last constructor slot, where PinEntranceUpdater
            // passes the entrance's response.
            MiuraReader.State.PinEntrance(
                transaction.info,
                transaction.stats,
                transaction.configuration,
                transaction.transaction,
                it.digits,
                transaction.transactionConfig,
                transaction.message,
                transaction.events
            )
        } ?: transaction
}
