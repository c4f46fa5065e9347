/*
 * Adds the update phases (started, rebooting, and failed with an error) as reader states under the
 * Updating state.
 */
package com.zalsavel.payments.android.readers.core.update

import com.zalsavel.payments.android.readers.core.ReaderState

sealed interface UpdateReaderStates : ReaderState.Updating {

    interface Started : UpdateReaderStates

    interface Rebooting : UpdateReaderStates

    interface Failed : UpdateReaderStates {
        val error: UpdateReaderError
    }
}
