/*
 * Tracks one card reader by observing the Reader's state stream on an events loop and reducing
 * each incoming ReaderState, plus Destroy and Reconnect requests, into a CardReaderState. The
 * reducers also send commands back to the reader, such as display text, info requests, stopping a
 * completed transaction or disconnecting. Each new state goes to mutate with the old one; mutate
 * detaches the observer once the reader is disabled, schedules a reconnect one second after a
 * plain disconnect, and reports the transition. A disabled Disconnected state is final, because
 * reduce returns it unchanged for any later action.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.storage.ReadersStorage
import com.zalsavel.payments.android.readers.update.ReaderUpdateAnalyticsReporter
import java.util.concurrent.TimeUnit

internal class CardReaderStateObserverImpl(
    tag: String,
    info: CardReaderInfo,
    override val reader: Reader,
    private val storage: ReadersStorage,
    private val translations: Translations,
    private val reporter: ReaderUpdateAnalyticsReporter,
    private val eventsLoop: EventsLoop,
) : StateObserver<ReaderState>, CardReaderStateObserver {
    /**
     * The task key includes the tag, so the cancel in mutate only affects this reader's pending
     * reconnect.
     */
    private val reconnectTask = "reconnect-task-$tag"

    override val state: MutableState<CardReaderState>

    init {
        // mutate is passed as the mutator and receives the old and new states, so reconnect
        // scheduling and reporting follow state transitions.
        state = MutableState.create(
            initialState = CardReaderState.Disconnected(
                tag = tag,
                info = info,
            ),
            mutator = ::mutate,
        )
        // Registration comes last in init, after state is assigned, because reader callbacks go
        // through action into state.update.
        reader.state.addObserver(this, eventsLoop)
    }

    /**
     * Each delivered reader state is wrapped as StateChanged, so it goes through the same reduce
     * path as the manager's actions.
     */
    override fun onNext(state: ReaderState) {
        action(CardReaderStateObserver.Action.StateChanged(state))
    }

    override fun action(action: CardReaderStateObserver.Action) {
        // Each action is reduced against the value held by state at update time.
        state.update { reduce(it, action) }
    }

    internal fun reduce(
        current: CardReaderState,
        action: CardReaderStateObserver.Action,
    ): CardReaderState {
        // Rule#1: If state is Disconnected with disabled=true emit same state
        if (current is CardReaderState.Disconnected && current.disabled) {
            // This makes Destroy and Invalid final: later reader events, reconnects and commands
            // are all ignored.
            return current
        }

        // Otherwise reduce new state based on current state & action
        return when (action) {
            is CardReaderStateObserver.Action.StateChanged -> reduce(current, action)
            is CardReaderStateObserver.Action.Destroy -> reduce(current, action)
            is CardReaderStateObserver.Action.Reconnect -> reduce(current, action)
        }
    }

    private fun reduce(
        current: CardReaderState,
        action: CardReaderStateObserver.Action.Destroy,
    ): CardReaderState {
        // Destroy disconnects the reader and marks the state disabled, and mutate then removes
        // this observer from the reader's state.
        reader.command(ManagerReaderCommand.Disconnect)

        return CardReaderState.Disconnected(tag = current.tag, info = current.info, disabled = true)
    }

    private fun reduce(current: CardReaderState, action: CardReaderStateObserver.Action.Reconnect): CardReaderState {
        // Connect is sent only while still disconnected. If the reader left Disconnected before
        // the timer fired, nothing is sent. The state itself is unchanged, and any change comes
        // through a later StateChanged.
        if (current is CardReaderState.Disconnected) {
            reader.command(ManagerReaderCommand.Connect)
        }

        return current
    }

    private fun reduce(
        current: CardReaderState,
        action: CardReaderStateObserver.Action.StateChanged,
    ): CardReaderState {
        // Initial and Disconnected both become a plain disconnected state, which makes mutate
        // schedule a reconnect. Reader state types not listed here keep the current state.
        return when (val state = action.state) {
            is ReaderState.Initial -> onDisconnected(current)
            is ReaderState.Disconnected -> onDisconnected(current)
            is ReaderState.Sleeping -> onSleeping(current)
            is ReaderState.Unknown -> onUnknown(current)
            is ReaderState.NotConfigured -> onNotConfigured(current, state)
            is ReaderState.Configuring -> onConfiguring(current, state)
            is ReaderState.Configured -> onConfigured(current, state)
            is ReaderState.Ready -> onReady(current, state)
            is ReaderState.WaitingForAmount -> onWaitingForAmount(current, state)
            is UpdateReaderStates.Started -> onUpdateStarted(current, state)
            is UpdateReaderStates.Failed -> onUpdateFailed(current, state)
            is UpdateReaderStates.Rebooting -> onUpdateReboot(current, state)
            is ReaderState.InTransaction -> onInTransaction(current, state)
            is ReaderState.Invalid -> onInvalid(current, state)
            else -> current
        }
    }

    /**
     * tag and info come from the current state and disabled keeps its default, so mutate schedules
     * a reconnect one second later.
     */
    private fun onDisconnected(current: CardReaderState): CardReaderState {
        return CardReaderState.Disconnected(
            tag = current.tag,
            info = current.info,
        )
    }

    /**
     * Sleeping keeps only tag and info, dropping battery and update data, yet
     * AvailableReadersHolderImpl still lists it as online.
     */
    private fun onSleeping(current: CardReaderState): CardReaderState {
        return CardReaderState.Sleeping(
            tag = current.tag,
            info = current.info,
        )
    }

    private fun onUnknown(current: CardReaderState): CardReaderState {
        // Unknown only asks the reader for its info. The state changes when the reader later
        // reports another state.
        reader.command(ManagerReaderCommand.GetInfo)
        return current
    }

    private fun onNotConfigured(
        current: CardReaderState,
        state: ReaderState.NotConfigured,
    ): CardReaderState {
        // Stores the reader's reported info under its tag without changing this observer's state.
        storage.replace(current.tag, state.info)
        return current
    }

    private fun onConfiguring(
        current: CardReaderState,
        state: ReaderState.Configuring,
    ): CardReaderState {
        // Battery and update state carry over from an earlier Connected state. Coming from any
        // other state, both start as Unknown. Info always comes from the reader.
        return if (current is CardReaderState.Connected) {
            CardReaderState.Connected(
                tag = current.tag,
                info = state.info,
                batteryState = current.batteryState,
                updateState = current.updateState,
            )
        } else {
            CardReaderState.Connected(
                tag = current.tag,
                info = state.info,
                batteryState = ReaderBatteryState.Unknown,
                updateState = ReaderSoftwareUpdateState.Unknown,
            )
        }
    }

    private fun onConfigured(
        current: CardReaderState,
        state: ReaderState.Configured,
    ): CardReaderState {
        // Chooses the reader display: an update in progress wins over a presented card, and
        // otherwise the display is idle. For example, InProgress with a card present sends
        // SetUpdating with the idle text.
        if (state.stats.updateStatus is ReaderUpdateStatus.InProgress) {
            val s = translations.translate(
                Translations.LocaleSource.Account,
                R.string.reader_display_idle_mode,
            )
            reader.command(ManagerReaderCommand.SetUpdating(s))
        } else if (state.stats.cardPresenceState.isCardPresented) {
            val s = translations.translate(
                Translations.LocaleSource.Account,
                R.string.reader_display_card_ok,
            )
            reader.command(ManagerReaderCommand.SetWaitingAmount(s))
        } else {
            val s = translations.translate(
                Translations.LocaleSource.Account,
                R.string.reader_display_idle_mode,
            )
            reader.command(ManagerReaderCommand.SetReadyState(s))
        }

        val prev = current
        // Configured is accepted only after a Connected state, such as one built by Configuring.
        // Arriving from Disconnected or Sleeping throws. It also clears inTransaction.
        if (prev is CardReaderState.Connected) {
            return CardReaderState.Connected(
                tag = current.tag,
                info = state.info,
                batteryState = prev.batteryState,
                updateState = prev.updateState,
                inTransaction = false,
            )
        } else {
            throw AssertionError("Should never happen")
        }
    }

    private fun onUpdateReboot(
        current: CardReaderState,
        state: UpdateReaderStates.Rebooting,
    ): CardReaderState {
        // Reboot and failure take the battery from the reader's stats rather than the prior state,
        // and leave inTransaction at its default.
        return CardReaderState.Connected(
            tag = current.tag,
            info = state.info,
            batteryState = state.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.Rebooting,
        )
    }

    private fun onUpdateFailed(
        current: CardReaderState,
        state: UpdateReaderStates.Failed,
    ): CardReaderState {
        return CardReaderState.Connected(
            tag = current.tag,
            info = state.info,
            batteryState = state.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.Failed(state.error),
        )
    }

    private fun onUpdateStarted(
        current: CardReaderState,
        state: UpdateReaderStates.Started,
    ): CardReaderState {
        // Started requires an InProgress update status, and any other status throws. For example,
        // InProgress with progress 40 yields ReaderSoftwareUpdateState.InProgress(40).
        if (state.stats.updateStatus !is ReaderUpdateStatus.InProgress) throw AssertionError()
        val progress = (state.stats.updateStatus as ReaderUpdateStatus.InProgress).progress
        return CardReaderState.Connected(
            tag = current.tag,
            info = state.info,
            batteryState = state.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.InProgress(progress),
        )
    }

    private fun onReady(
        current: CardReaderState,
        state: ReaderState.Ready,
    ): CardReaderState {
        // A card already present switches the display to the card-ok prompt. The returned state is
        // marked UpToDate in either case.
        if (state.stats.cardPresenceState.isCardPresented) {
            val s = translations.translate(
                Translations.LocaleSource.Account,
                R.string.reader_display_card_ok,
            )
            reader.command(ManagerReaderCommand.SetWaitingAmount(s))
        }

        return CardReaderState.Connected(
            tag = current.tag,
            info = state.info,
            batteryState = state.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.UpToDate,
        )
    }

    private fun onWaitingForAmount(
        current: CardReaderState,
        state: ReaderState.WaitingForAmount,
    ): CardReaderState {
        // This is the reverse of onReady: once the card is gone, the display goes back to the idle
        // text.
        if (!state.stats.cardPresenceState.isCardPresented) {
            val s = translations.translate(
                Translations.LocaleSource.Account,
                R.string.reader_display_idle_mode,
            )
            reader.command(ManagerReaderCommand.SetReadyState(s))
        }

        return CardReaderState.Connected(
            tag = current.tag,
            info = state.info,
            batteryState = state.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.UpToDate,
        )
    }

    private fun onInTransaction(
        current: CardReaderState,
        state: ReaderState.InTransaction,
    ): CardReaderState {
        // A completed transaction is stopped on the reader, but the returned state still has
        // inTransaction true until a later state, such as Configured, clears it.
        if (state is TransactionReaderStates.Completed) {
            reader.command(ManagerReaderCommand.StopTransaction)
        }

        // A transaction is accepted only from a Connected state, whose update state is carried
        // over; from any other state this throws.
        if (current is CardReaderState.Connected) {
            return CardReaderState.Connected(
                tag = current.tag,
                info = state.info,
                batteryState = state.stats.batteryState,
                updateState = current.updateState,
                inTransaction = true,
            )
        }

        throw AssertionError("Should never happen")
    }

    private fun onInvalid(
        current: CardReaderState,
        state: ReaderState.Invalid,
    ): CardReaderState {
        // Invalid disconnects and disables the reader, reaching the same final state as Destroy.
        reader.command(ManagerReaderCommand.Disconnect)

        return CardReaderState.Disconnected(
            tag = current.tag,
            info = current.info,
            disabled = true,
        )
    }

    /**
     * Runs with the previous and new state. A disabled disconnect unregisters from the reader, so
     * no further StateChanged actions arrive from it. A plain disconnect replaces any pending
     * reconnect task, and that task's Reconnect sends Connect only if the reader is still
     * disconnected. Every transition is reported, including the one that disables the reader.
     */
    internal fun mutate(old: CardReaderState, state: CardReaderState) {
        // Rule#1: If disabled, remove from readerState observer
        if (state is CardReaderState.Disconnected) {
            if (state.disabled) {
                // Remove component from read state observer
                reader.state.removeObserver(this)
            } else {
                // Reconnect after 1 sec
                eventsLoop.cancel(reconnectTask)

                // For example, Disconnected at t=0 and again at t=0.5s cancels the first task, so
                // Reconnect runs once, at about t=1.5s.
                eventsLoop.schedule(reconnectTask, 1, TimeUnit.SECONDS) {
                    action(CardReaderStateObserver.Action.Reconnect)
                }
            }
        }

        // Report all state
        reporter.report(old, state)
    }
}
