/*
 * Declares the per-reader observer that turns a Reader's states and manager requests into a
 * CardReaderState, exposed as observable state. Callers push Action values: StateChanged carries a
 * new reader state, while Destroy and Reconnect are manager requests. The factory builds the
 * implementation, which starts observing the reader on the given events loop as soon as it is
 * constructed.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.storage.ReadersStorage
import com.zalsavel.payments.android.readers.update.ReaderUpdateAnalyticsReporter

internal interface CardReaderStateObserver {

    val state: State<CardReaderState>

    val reader: Reader
    fun action(action: Action)

    sealed class Action {
        class StateChanged(val state: ReaderState) : Action()
        object Destroy : Action()
        object Reconnect : Action()
    }

    companion object Factory {
        fun create(
            tag: String,
            info: CardReaderInfo,
            reader: Reader,
            storage: ReadersStorage,
            translations: Translations,
            reporter: ReaderUpdateAnalyticsReporter,
            eventsLoop: EventsLoop,
        ): CardReaderStateObserver =
            CardReaderStateObserverImpl(tag, info, reader, storage, translations, reporter, eventsLoop)
    }
}

private const val RECONNECT_TIMEOUT_TASK = "reconnect-task-"
private const val RECONNECT_TIMEOUT_SEC = 1L
