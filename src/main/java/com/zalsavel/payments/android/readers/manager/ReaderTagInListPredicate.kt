/*
 * True when any state in the list has the tested state's tag; an empty list always gives false.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.readers.CardReaderState

internal class ReaderTagInListPredicate(
    private val list: List<CardReaderState>
) : (CardReaderState) -> Boolean {

    override fun invoke(state: CardReaderState): Boolean {
        return list.any { state.tag == it.tag }
    }
}
