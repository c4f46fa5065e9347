/*
 * Finds the first nested tag 8 in a response and reads it as a card presence state. It returns the
 * waiting-for-card state's stats updated with that state only when a card is reported as
 * presented.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardReaderStats

internal class CardPresenceStatsMapper(
    private val card: MiuraReader.State.TransactionWaitingForCard
) : (TlvTag) -> CardReaderStats? {

    override fun invoke(tag: TlvTag): CardReaderStats? = toCardStats(tag)

    fun toCardStats(tag: TlvTag): CardReaderStats? {
        val buffer = tag.read()

        val cardPresence = generateSequence { buffer.next() }
            .firstOrNull { it.tag == 8L }
            ?.toCardPresenceState()
            ?: return null

        // Null covers two cases, a missing tag 8 and a card that is not presented.
        return if (cardPresence.isCardPresented) card.stats.copy(cardPresence) else null
    }
}
