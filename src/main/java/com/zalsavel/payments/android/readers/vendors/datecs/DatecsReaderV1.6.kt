package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

/**
 * Each reduce maps one action onto the current state. mutate then sends the reader commands for
 * the state that was entered.
 */
class DatecsReaderV1(
    private val peripheral: Peripheral,
    private val name: String,
    private val transport: ReaderV1Transport,
    private val loop: EventsLoop,
    private val sequence: SequenceNumberImpl
) : DatecsReader {

    // Turns transport state changes into reader actions
    private val transportObserver: StateObserver<ReaderV1Transport.State> = { state ->
        if (state is ReaderV1Transport.State.Disconnected) post(Action.TransportDisconnected)
    }

    /**
     * Updating can start only from a configured reader. Every other state is passed to
     * throwIfConnected with the action.
     */
    private fun reduce(current: ReaderState, action: Action.SetUpdating) = when (current) {
        is State.Configured ->
            State.SwitchingToUpdating(
                current.info,
                current.stats,
                current.configuration,
                action.message
            )
        else -> current.throwIfConnected(action)
    }

    /**
     * Only an UpdateStarted whose status is still Preparing moves on. Any later status is kept, so
     * a repeated action changes nothing. States that are not Updating are returned unchanged.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetInProgress) = when (current) {
        is ReaderState.Updating -> when (current) {
            is State.UpdateStarted -> when (current.stats.updateStatus) {
                is DatecsSoftwareUpdater.Status.Preparing -> {
                    // The first list starts empty. The commands and context come from the action.
                    val status = DatecsSoftwareUpdater.Status.InProgress(
                        emptyList(),
                        action.commands,
                        action.context
                    )
                    val stats = current.stats.copy(updateStatus = status)
                    State.UpdateStarted(
                        current.info,
                        stats,
                        current.configuration,
                    )
                }
                else -> current
            }
            else -> current.throwIfConnected(action)
        }
        else -> current
    }

    /**
     * Update states other than UpdateStarted keep their state, so a failure arriving in them is
     * dropped.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetFailed) = when (current) {
        is ReaderState.Updating -> when (current) {
            is State.UpdateStarted ->
                State.UpdateFailed(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.error
                )
            is UpdateReaderStates -> current
            else -> current.throwIfConnected(action)
        }
        else -> current
    }

    /**
     * From Preparing, this rebuilds UpdateStarted with the same info, stats and configuration.
     * From UpdateFailed, the error is dropped and the stats, including their update status, carry
     * over unchanged.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRestart) = when (current) {
        is State.UpdateStarted -> when (current.stats.updateStatus) {
            is DatecsSoftwareUpdater.Status.Preparing -> State.UpdateStarted(
                current.info,
                current.stats,
                current.configuration
            )
            else -> current
        }
        is State.UpdateFailed -> State.UpdateStarted(
            current.info,
            current.stats,
            current.configuration
        )
        else -> current
    }

    /**
     * The batch step follows UpdateStarted. Running and rebooting both require UpdateBatch.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetBatch) = when (current) {
        is ReaderState.Updating -> when (current) {
            is State.UpdateStarted ->
                State.UpdateBatch(
                    current.info,
                    current.stats,
                    current.configuration
                )
            else -> current.throwIfConnected(action)
        }
        else -> current
    }

    private fun reduce(current: ReaderState, action: Action.UpdateRunCommand) = when (current) {
        is ReaderState.Updating -> when (current) {
            is State.UpdateBatch ->
                State.UpdateBatching(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.command
                )
            else -> current.throwIfConnected(action)
        }
        else -> current
    }

    /**
     * A reboot command is accepted only between batches, never while UpdateBatching is active.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetRebooting) = when (current) {
        is ReaderState.Updating -> when (current) {
            is State.UpdateBatch ->
                State.UpdateRebooting(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.command
                )
            else -> current.throwIfConnected(action)
        }
        else -> current
    }

    private fun reduce(current: ReaderState, action: Action.UpdateReconnect) = when (current) {
        is ReaderState.Updating -> when (current) {
            is State.UpdateApplying ->
                State.UpdateReconnecting(
                    current.info,
                    current.stats,
                    current.configuration
                )
            else -> current.throwIfConnected(action)
        }
        else -> current
    }

    /**
     * Matches any Rebooting state through UpdateReaderStates. Everywhere else the timeout is
     * ignored.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRebootTimeout) = when (current) {
        is UpdateReaderStates.Rebooting -> State.Disconnecting
        else -> current
    }

    /**
     * Only a pending message from the reader can turn into an initialized transaction. Descriptors
     * and context carry over from it.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateTransaction) = when (current) {
        is State.TransactionMessageFromReader ->
            State.TransactionInitialized(
                current.info,
                current.stats,
                current.configuration,
                action.transaction,
                current.descriptors,
                current.context
            )
        else -> current
    }

    // Sends the reader commands that belong to a newly entered state
    internal fun mutate(old: ReaderState?, state: ReaderState) {
        // Guards of the form "old !is X" send a command only on entering state X, so a later
        // update to an X state sends nothing. Unguarded branches send again on every call. Each
        // send takes a fresh sequence number.
        when (state) {
            is State.AttachedToTransport -> {
                // Entering the attached state twice would register transportObserver a second
                // time, so that transition is rejected.
                if (old is State.AttachedToTransport) throw AssertionError("The state transition is not allowed")
                // The observer runs on loop, so transport disconnects reach the reader as posted
                // actions.
                transport.state.addObserver(transportObserver, loop)
            }
            is State.UpdateReconnecting, is State.Connecting -> {
                // Connect is allowed only as the first step after attaching, or as the reconnect
                // after an update has been applied. This matches reduce(UpdateReconnect), which
                // leaves UpdateApplying only for UpdateReconnecting.
                if (old !is State.AttachedToTransport && old !is State.UpdateApplying) throw AssertionError("The state transition is not allowed")
                transport.command(ReaderV1Transport.Command.Connect(name, peripheral))
            }
            is State.FetchingBatteryStats -> {
                // Battery stats are requested with the shared GetInfo reader command, not a
                // hand-built one.
                val command = toCroneCommand(ManagerReaderCommand.GetInfo, sequence.nextValue())
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.FetchingCardPresenceStats -> {
                // The same id is sent by TransactionFetchingCardState and WaitingCardStatus.
                val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.SwitchingToReady -> {
                // The text is shown once on entry. Updates inside the same state do not resend it.
                if (old !is State.SwitchingToReady) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(buildDisplayTextPayload(
                            state.message,
                            verticalAlignment = 0x03))
                        .build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.SwitchingToWaitingForAmount -> {
                if (old !is State.SwitchingToWaitingForAmount) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(buildDisplayTextPayload(
                            state.message,
                            verticalAlignment = 0x03))
                        .build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.TransactionFetchingCardState -> {
                if (old !is State.TransactionFetchingCardState) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.ConfigurationStarting -> {
                // Unlike the guarded cases, the text is sent on every call, even when old is
                // already ConfigurationStarting.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        verticalAlignment = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.ConfigurationFailing -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        verticalAlignment = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.SignatureCollecting -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        verticalAlignment = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.WaitingForGratuity -> {
                if (old !is State.WaitingForGratuity) {
                    // This is the only send in this method that passes authorized = false. The
                    // prebuilt command gets no new sequence number.
                    transport.command(ReaderV1Transport.Command.Send(state.command, authorized = false))
                }
            }
            is State.CancelingGratuityRequest -> {
                if (old !is State.CancelingGratuityRequest) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0406).build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.ShowingGratuityErrorMessage -> {
                if (old !is State.ShowingGratuityErrorMessage) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(buildDisplayTextPayload(
                            state.message,
                            verticalAlignment = 0x03))
                        .build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.ShowingWaitingForInstallmentMessage -> {
                if (old !is State.ShowingWaitingForInstallmentMessage) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(buildDisplayTextPayload(
                            state.message,
                            verticalAlignment = 0x03))
                        .build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.TransactionInitializing -> {
                if (old !is State.TransactionInitializing) {
                    // The command is already built and is sent as it is, so no sequence number is
                    // used.
                    transport.command(ReaderV1Transport.Command.Send(state.command))
                }
            }
            is State.TransactionAuthBatchWaiting -> {
                if (old !is State.TransactionAuthBatchWaiting) {
                    val command = toCroneCommand(state.command, sequence.nextValue())
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.PinEntranceCanceledByApp, is State.OnlinePinEntranceCanceledByApp -> {
                // Both PIN-cancel states send the same command id that TransactionCanceling sends.
                // It is unguarded, so each call sends again.
                val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.WaitingCardStatus -> {
                if (old !is State.WaitingCardStatus) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.ShowingRemoveCardMessage -> {
                if (old !is State.ShowingRemoveCardMessage) {
                    val command = toCroneCommand(state.command, sequence.nextValue())
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.DisplayApprovedMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        verticalAlignment = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.ShowingPaymentCanceledMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        verticalAlignment = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.ShowingThankYouMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        verticalAlignment = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.TransactionAuthBatchDone -> when (old) {
                is State.TransactionAuthBatch -> {
                    // Events held back while the auth batch ran are replayed as responses now that
                    // it is done. An empty list posts nothing.
                    old.events
                        .map { Action.Response(null, it) }
                        .forEach { post(it) }
                }
                is State.TransactionAuthBatchStandby -> {
                    old.events
                        .map { Action.Response(null, it) }
                        .forEach { post(it) }
                }
                else -> {
                    /* no-op */
                }
            }
            is State.TransactionCanceling -> {
                if (old !is State.TransactionCanceling) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.TransactionCanceled -> when (old) {
                is State.TransactionCanceling -> {
                    // The complete event kept while canceling is replayed after the cancel
                    // finishes. If it is null, nothing is posted.
                    val completeEvent = old.completeEvent
                    if (completeEvent != null) {
                        post(Action.Response(null, completeEvent))
                    }
                }
                else -> {
                    /* no-op */
                }
            }
            is State.SwitchingToUpdating -> {
                if (old !is State.SwitchingToUpdating) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(buildDisplayTextPayload(
                            state.message,
                            verticalAlignment = 0x03))
                        .build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.UpdateBatching -> {
                if (old !is State.UpdateBatching) {
                    val command = toCroneCommand(state.command, sequence.nextValue())
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.UpdateRebooting -> {
                if (old !is State.UpdateRebooting) {
                    val command = toCroneCommand(state.command, sequence.nextValue())
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.TransactionCompletedDetachedFromReader -> {
                if (old !is State.TransactionCompletedDetachedFromReader) {
                    // Posts the same action the transport observer posts on disconnect, so a
                    // detached transaction ends through the same path.
                    post(Action.TransportDisconnected)
                }
            }
            is State.TransactionFailedDetachedFromReader -> {
                if (old !is State.TransactionFailedDetachedFromReader) {
                    post(Action.TransportDisconnected)
                }
            }
            is ReaderState.Disconnecting -> transport.command(ReaderV1Transport.Command.Disconnect)
            is ReaderState.Disconnected, is ReaderState.Invalid -> {
                // Undoes the registration made on attaching, so transport changes after this point
                // post no more actions to this reader.
                transport.state.removeObserver(transportObserver)
            }
        }
    }
}
