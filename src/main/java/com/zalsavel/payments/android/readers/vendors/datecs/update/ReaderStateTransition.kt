/*
 * Dispatches the four update-phase reader states (UpdateStarted, UpdateBatch, UpdateRebooting and
 * UpdateApplying) to the matching ReaderStateObserver handler; any other reader state is ignored.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterImpl.ReaderStateObserver.State

internal class ReaderStateTransition(
    private val readerState: ReaderState,
    private val listener: ReaderStateListener
) :
    Function1<
            DatecsSoftwareUpdaterImpl.ReaderStateObserver.State, DatecsSoftwareUpdaterImpl.ReaderStateObserver.State
    > {
    override fun invoke(p1: State): State = applyReaderState(p1)

    // The current state is only read, for the handlers, and is returned unchanged, so reader
    // events never alter connectivity or authorization. Only the Started and Rebooting handlers
    // receive it, because they decide on server requests from it.
    fun applyReaderState(s: DatecsSoftwareUpdaterImpl.ReaderStateObserver.State): State {
        val state = readerState
        if (state is DatecsReader.State.UpdateStarted) {
            listener.`observer`.onStarted(s, state)
        } else {
            if (state is DatecsReader.State.UpdateBatch) {
                listener.`observer`.onBatch(state)
            } else {
                if (state is DatecsReader.State.UpdateRebooting) {
                    listener.`observer`.onRebooting(s, state)
                } else {
                    if (state is DatecsReader.State.UpdateApplying) {
                        listener.`observer`.onApplying(state)
                    }
                }
            }
        }
        return s
    }
}
