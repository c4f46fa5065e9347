/*
 * Stateless function object returning a reader state's tag, usable as a key selector.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.readers.CardReaderState

internal object TagSelector : ((CardReaderState) -> String) {

    override fun invoke(state: CardReaderState): String {
        return state.tag
    }
}
