/*
 * Derives per-reader update-notification states from the readers manager's state. Updates arrive
 * on the events loop and are folded into the current state by reduce. Each reader moves through a
 * small state machine (NotUpdating, InProgress, Rebooting, Success) driven by its software update
 * state. Readers that end up NotUpdating are dropped, and an empty list becomes State.Empty.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.manager.ReadersManager

internal class UpdateNotificationStateObserverImpl(readersManager: ReadersManager, eventsLoop: EventsLoop) :
    StateObserver<ReadersManager.State>,
    UpdateNotificationStateObserver {
    /**
     * Starts Empty until the first readers state arrives.
     */
    override val state =
        MutableState.create<UpdateNotificationStateObserver.State>(UpdateNotificationStateObserver.State.Empty)

    init {
        // Registers in the constructor, so onNext calls come on eventsLoop from then on.
        readersManager.state.addObserver(this, eventsLoop)
    }

    override fun onNext(readersState: ReadersManager.State) {
        state.update { current -> reduce(current, readersState) }
    }

    internal fun reduce(
        current: UpdateNotificationStateObserver.State,
        readersState: ReadersManager.State
    ): UpdateNotificationStateObserver.State {
        // Any state other than HasReaders clears every entry, so no per-reader history survives
        // it.
        if (readersState !is ReadersManager.State.HasReaders) return UpdateNotificationStateObserver.State.Empty
        return when (current) {
            is UpdateNotificationStateObserver.State.Empty -> onStateChanged(
                emptyList(),
                readersState.readers
            )
            is UpdateNotificationStateObserver.State.HasUpdates -> onStateChanged(
                current.notifications,
                readersState.readers
            )
        }
    }

    private fun onStateChanged(
        notifications: List<UpdateNotificationState>,
        states: List<CardReaderState>
    ): UpdateNotificationStateObserver.State {
        // The output follows the order of the readers list. A reader with no prior entry, matched
        // by tag, starts as NotUpdating, and entries for readers no longer listed are lost.
        val updateNotifications = states
            .asSequence()
            .map { cardReaderState ->
                val current =
                    notifications.find { cardReaderState.tag == it.tag } ?: UpdateNotificationState.NotUpdating(
                        cardReaderState.tag
                    )
                reduce(current, cardReaderState)
            }.filter { it !is UpdateNotificationState.NotUpdating }
            .toList()

        return when {
            updateNotifications.isEmpty() -> UpdateNotificationStateObserver.State.Empty
            else -> UpdateNotificationStateObserver.State.HasUpdates(updateNotifications)
        }
    }

    private fun reduce(current: UpdateNotificationState, cardReaderState: CardReaderState): UpdateNotificationState {
        // A reader that is not Connected goes straight to NotUpdating and keeps its tag.
        if (cardReaderState !is CardReaderState.Connected) return UpdateNotificationState.NotUpdating(current.tag)

        val updateState = cardReaderState.updateState
        return when (current) {
            is UpdateNotificationState.NotUpdating -> reduce(current, updateState)
            is UpdateNotificationState.InProgress -> reduce(current, updateState)
            is UpdateNotificationState.Rebooting -> reduce(current, updateState)
            is UpdateNotificationState.Success -> reduce(current, updateState)
        }
    }

    /**
     * Failed gives InProgress at 0%, so a failed update still shows an ongoing notification rather
     * than ending it.
     */
    private fun reduce(
        current: UpdateNotificationState.NotUpdating,
        updateState: ReaderSoftwareUpdateState
    ) = when (updateState) {
        is ReaderSoftwareUpdateState.Unknown -> current
        is ReaderSoftwareUpdateState.UpToDate -> current
        is ReaderSoftwareUpdateState.InProgress -> UpdateNotificationState.InProgress(current.tag, updateState.progress)
        is ReaderSoftwareUpdateState.Failed -> UpdateNotificationState.InProgress(current.tag, 0)
        is ReaderSoftwareUpdateState.Rebooting -> UpdateNotificationState.Rebooting(current.tag)
    }

    private fun reduce(
        current: UpdateNotificationState.InProgress,
        updateState: ReaderSoftwareUpdateState
    ): UpdateNotificationState {
        // Unknown or UpToDate reached straight from InProgress ends the entry without Success;
        // only Rebooting leads to Success.
        return when (updateState) {
            is ReaderSoftwareUpdateState.Unknown -> UpdateNotificationState.NotUpdating(current.tag)
            is ReaderSoftwareUpdateState.UpToDate -> UpdateNotificationState.NotUpdating(current.tag)
            is ReaderSoftwareUpdateState.InProgress -> UpdateNotificationState.InProgress(
                current.tag,
                updateState.progress
            )
            is ReaderSoftwareUpdateState.Failed -> UpdateNotificationState.InProgress(current.tag, 0)
            is ReaderSoftwareUpdateState.Rebooting -> UpdateNotificationState.Rebooting(current.tag)
        }
    }

    /**
     * The only path to Success. For example, InProgress(tag, 80) then Rebooting gives
     * Rebooting(tag), and a later UpToDate gives Success(tag).
     */
    private fun reduce(
        current: UpdateNotificationState.Rebooting,
        updateState: ReaderSoftwareUpdateState
    ) = when (updateState) {
        is ReaderSoftwareUpdateState.Unknown -> UpdateNotificationState.NotUpdating(current.tag)
        is ReaderSoftwareUpdateState.UpToDate -> UpdateNotificationState.Success(current.tag)
        is ReaderSoftwareUpdateState.InProgress -> UpdateNotificationState.InProgress(current.tag, updateState.progress)
        is ReaderSoftwareUpdateState.Failed -> UpdateNotificationState.InProgress(current.tag, 0)
        is ReaderSoftwareUpdateState.Rebooting -> current
    }

    /**
     * Success lasts for one readers state: whatever comes next turns it into NotUpdating, which
     * onStateChanged then filters out.
     */
    private fun reduce(current: UpdateNotificationState.Success, updateState: ReaderSoftwareUpdateState): UpdateNotificationState =
        UpdateNotificationState.NotUpdating(current.tag)
}
