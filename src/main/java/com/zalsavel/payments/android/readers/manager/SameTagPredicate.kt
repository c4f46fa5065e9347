/*
 * Matches any reader state whose tag equals the captured state's tag, comparing nothing else.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.readers.CardReaderState

internal class SameTagPredicate(private val state: CardReaderState) : (CardReaderState) -> Boolean {

    override fun invoke(other: CardReaderState): Boolean {
        return other.tag == state.tag
    }
}
