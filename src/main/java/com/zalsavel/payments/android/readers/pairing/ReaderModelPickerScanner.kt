/*
 * Scanner contract: start searches for one reader model's devices, stop ends the search, and state
 * reports the Scanning model with its detected devices.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.readers.core.ReaderModel

internal interface ReaderModelPickerScanner {

    val state: com.zalsavel.android.commons.state.State<State>

    fun start(readerModel: ReaderModel)

    fun stop()

    sealed class State {
        object Initial : State()
        class Scanning(
            val model: ReaderModel,
            val detected: List<Device>,
            val readerScanner: ReaderScanner
        ) : State()
    }
}
