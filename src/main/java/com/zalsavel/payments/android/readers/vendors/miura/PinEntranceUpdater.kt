/*
 * Refreshes a PinEntrance with the digits of a new PIN event and keeps every other field as it
 * was. A tag without a PIN event returns the same entrance object, so repeated non-PIN tags leave
 * the state untouched.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag

internal class PinEntranceUpdater(
    private val entrance: MiuraReader.State.PinEntrance
) : (TlvTag) -> MiuraReader.State.PinEntrance {

    override fun invoke(tag: TlvTag): MiuraReader.State.PinEntrance = toPinEntrance(tag)

    fun toPinEntrance(tag: TlvTag): MiuraReader.State.PinEntrance =
        tag.toPinEvent()?.let {
            MiuraReader.State.PinEntrance(
                entrance.info,
                entrance.stats,
                entrance.configuration,
                entrance.transaction,
                it.digits,
                entrance.transactionConfig,
                entrance.message,
                entrance.response
            )
        } ?: entrance
}
