/*
 * Turns each readers-manager state into the list of readers offered for payment, kept in an
 * observable state that starts as Loading. map passes the incoming manager state through reduce
 * inside a state update. reduce ignores the current value and chooses the result from the manager
 * state alone. For HasReaders, it drops readers that are disabled and disconnected or busy in a
 * transaction, skips any reader state with no observer under its tag, and turns the rest into
 * AvailableReader entries.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.payments.android.payment.AvailableReader
import com.zalsavel.payments.android.payment.AvailableReadersProvider
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

internal class AvailableReadersHolderImpl : AvailableReadersHolder {

    override val state: MutableState<AvailableReadersProvider.State> =
        MutableState.create(initialState = AvailableReadersProvider.State.Loading)

    override fun map(state: ReadersManager.State) {
        this.state.update { reduce(it, state) }
    }

    internal fun reduce(
        current: AvailableReadersProvider.State,
        managerState: ReadersManager.State,
    ): AvailableReadersProvider.State {
        // Each branch is a fixed mapping: Empty gives an empty list, Initial and Paused give
        // NotInitialized, and NoUserProfile and Loading both give Loading.
        return when (managerState) {
            is ReadersManager.State.HasReaders -> AvailableReadersProvider.State.AvailableReaders(toAvailableReaders(managerState))
            is ReadersManager.State.Empty -> AvailableReadersProvider.State.AvailableReaders(emptyList())
            is ReadersManager.State.Initial -> AvailableReadersProvider.State.NotInitialized
            is ReadersManager.State.Paused -> AvailableReadersProvider.State.NotInitialized
            is ReadersManager.State.NoUserProfile -> AvailableReadersProvider.State.Loading
            is ReadersManager.State.Loading -> AvailableReadersProvider.State.Loading
        }
    }

    private fun toAvailableReaders(hasReaders: ReadersManager.State.HasReaders): List<AvailableReader> {
        val readers =
            hasReaders.readers.filterNot {
                (it is CardReaderState.Disconnected && it.disabled) || (it is CardReaderState.Connected && it.inTransaction)
            }

        // A reader state whose tag has no observer entry, or whose observer has no reader, is
        // dropped here, so every entry carries a Reader object.
        return readers.mapNotNull { cardState ->
            val reader: Reader? = hasReaders.observers[cardState.tag]?.reader
            reader?.let { Pair(it, cardState) }
        }.map { (reader, readerState) ->
            if (readerState is CardReaderState.Connected) {
                AvailableReader(
                    tag = readerState.tag,
                    info = readerState.info,
                    batteryState = readerState.batteryState,
                    isOnline = true,
                    reader = reader,
                )
            } else {
                // Readers that are not connected report Unknown battery. Only Sleeping counts as
                // online, so a plain Disconnected reader is listed as offline.
                AvailableReader(
                    tag = readerState.tag,
                    info = readerState.info,
                    batteryState = ReaderBatteryState.Unknown,
                    isOnline = readerState is CardReaderState.Sleeping,
                    reader = reader,
                )
            }
        }
    }
}
