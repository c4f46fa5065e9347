/*
 * Tracks one reader-model scan as a two-state machine. start moves from Initial to Scanning with a
 * new ReaderScanner from the factory, and stop returns to Initial. Each change passes through
 * mutate, which subscribes to and starts the inner scanner when entering Scanning, and
 * unsubscribes and stops it when leaving. The observer copies each inner device list into the
 * outer Scanning state.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.ReaderModel

internal class ReaderModelPickerScannerImpl(
    private val eventsLoop: EventsLoop,
    private val readerScannerFactory: (kind: ReaderModel) -> ReaderScanner,
    initialState: ReaderModelPickerScanner.State = ReaderModelPickerScanner.State.Initial
) : ReaderModelPickerScanner {

    private val readerScannerObserver = object : StateObserver<ReaderScanner.State> {
        override fun onNext(state: ReaderScanner.State) {
            when (state) {
                is ReaderScanner.State.Scanning -> {
                    // Only an outer Scanning state is rebuilt, keeping its model and scanner.
                    // After stop, late device lists are dropped.
                    this@ReaderModelPickerScannerImpl.state.update { currentState ->
                        when (currentState) {
                            is ReaderModelPickerScanner.State.Scanning -> {
                                ReaderModelPickerScanner.State.Scanning(
                                    currentState.model,
                                    state.devices,
                                    currentState.readerScanner
                                )
                            }
                            else -> currentState
                        }
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Acts only when entering or leaving Scanning, so device-list updates from Scanning to
     * Scanning never restart the inner scanner.
     */
    private fun mutate(old: ReaderModelPickerScanner.State, state: ReaderModelPickerScanner.State) {
        if (old !is ReaderModelPickerScanner.State.Scanning && state is ReaderModelPickerScanner.State.Scanning) {
            state.readerScanner.state.addObserver(readerScannerObserver, eventsLoop)
            // The observer is attached before Start, so updates sent once scanning begins reach
            // it.
            state.readerScanner.action(ReaderScanner.Action.Start)
        }

        if (old is ReaderModelPickerScanner.State.Scanning && state !is ReaderModelPickerScanner.State.Scanning) {
            old.readerScanner.state.removeObserver(readerScannerObserver)
            old.readerScanner.action(ReaderScanner.Action.Stop)
        }
    }

    override val state = MutableState.create(initialState, ::mutate)

    /**
     * Each start creates a new scanner. Starting from any state other than Initial throws
     * AssertionError.
     */
    override fun start(model: ReaderModel) {
        state.update { currentState ->
            when (currentState) {
                is ReaderModelPickerScanner.State.Initial -> ReaderModelPickerScanner.State.Scanning(
                    model,
                    listOf(),
                    readerScannerFactory.invoke(model)
                )
                else -> throw AssertionError("Should stop before starting again")
            }
        }
    }

    /**
     * Stopping from Initial is a no-op, since neither branch in mutate matches.
     */
    override fun stop() {
        state.update { ReaderModelPickerScanner.State.Initial }
    }
}
