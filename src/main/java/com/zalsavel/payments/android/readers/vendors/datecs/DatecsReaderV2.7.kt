package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/**
 * Drives a reader through ReaderV2Transport. mutate turns each state change into transport
 * commands or posted actions, and the on* handlers fold pairing replies into the next state. Every
 * sent command built here takes its own value from sequence.
 */
class DatecsReaderV2(
    private val peripheral: Peripheral,
    private val name: String,
    private val loop: EventsLoop,
    private val transport: ReaderV2Transport,
    private val sequence: SequenceNumberImpl,
    private val transportObserver: StateObserver<ReaderV2Transport.State>
) : DatecsReader {

    /**
     * Runs the side effects of moving from old to state. Most branches skip the send when old is
     * the same kind of state, so a repeated state does not resend its command or use another
     * sequence number.
     */
    internal fun mutate(old: ReaderState, state: ReaderState) {

        when (state) {
            DatecsReader.State.AttachedToTransport -> {
                // AttachedToTransport must not follow Connecting. That check throws before the
                // observer is added.
                when (old) {
                    is ReaderState.Connecting -> throw AssertionError("The state transition is not allowed")
                }

                // This registration is undone only when the state becomes Disconnected. Entering
                // AttachedToTransport twice without that adds the observer again.
                transport.state.addObserver(transportObserver, loop)
            }
            is DatecsReader.State.UpdateReconnecting,
            is DatecsReader.State.Connecting -> {
                // Connecting and UpdateReconnecting are only allowed after DeepSleep,
                // AttachedToTransport or UpdateApplying. Any other old state throws, before
                // Connect is sent.
                when (old) {
                    is DatecsReader.State.DeepSleep -> Unit
                    is DatecsReader.State.AttachedToTransport -> Unit
                    is DatecsReader.State.UpdateApplying -> Unit
                    else -> throw AssertionError("The state transition is not allowed")
                }

                transport.command(ReaderV2Transport.Command.Connect(name, peripheral))
            }
            is DatecsReader.State.Unknown -> {
                when {
                    // Only entering Unknown straight from VerifyKey starts encryption, using the
                    // key held by that old state. Reaching Unknown from any other state sends
                    // nothing.
                    old is DatecsReader.State.VerifyKey -> {
                        transport.command(ReaderV2Transport.Command.Encrypt(old.encryption))
                    }
                }
            }
            is DatecsReader.State.VerifyKey -> {
                // The reply arrives in onStartPairing while in VerifyKey. A nonzero status gives
                // InvalidKey and zero gives Unknown, which then sends the Encrypt command above.
                val command = DatecsReaderCommand.VerifyKey(state.encryption.kcv).toCroneCommand(sequence.nextValue())
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.ConfigurationStarting -> {
                // Also unguarded, so a repeated ConfigurationStarting shows its message again.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.ConfigurationFailing -> {
                // Also unguarded, so each failing transition shows its message again.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.AwaitingAwake -> {
                transport.command(ReaderV2Transport.Command.WakeUp(state.wakeUpChain))
            }
            is DatecsReader.State.FetchingBatteryStats -> {
                transport.command(ReaderV2Transport.Command.Send(ManagerReaderCommand.GetInfo.toCroneCommand(sequence.nextValue())))
            }
            is DatecsReader.State.FetchingCardPresenceStats -> {
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 258
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.SwitchingToReady -> {
                if (old !is DatecsReader.State.SwitchingToReady) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.SwitchingToWaitingForAmount -> {
                if (old !is DatecsReader.State.SwitchingToWaitingForAmount) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.TransactionFetchingCardState -> {
                if (old !is DatecsReader.State.TransactionFetchingCardState) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 258
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.WaitingForGratuity -> {
                if (old !is DatecsReader.State.WaitingForGratuity) {
                    // The command carried by the state is sent as is, so no sequence number is
                    // drawn here.
                    transport.command(ReaderV2Transport.Command.Send(state.command, false))
                }
            }
            is DatecsReader.State.CancelingGratuityRequest -> {
                if (old !is DatecsReader.State.CancelingGratuityRequest) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1030
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.ShowingGratuityErrorMessage -> {
                if (old !is DatecsReader.State.ShowingGratuityErrorMessage) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                if (old !is DatecsReader.State.ShowingWaitingForInstallmentMessage) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.TransactionInitializing -> {
                if (old !is DatecsReader.State.TransactionInitializing) {
                    // Sent as carried by the state, with no sequence number drawn here. This
                    // differs from the batch states, which convert and number their command.
                    transport.command(ReaderV2Transport.Command.Send(state.command))
                }
            }
            is DatecsReader.State.TransactionAuthBatchWaiting -> {
                if (old !is DatecsReader.State.TransactionAuthBatchWaiting) {
                    // Converted to a crone command only at send time, so it takes the next
                    // sequence number at that moment.
                    transport.command(ReaderV2Transport.Command.Send(
                        state.command.toCroneCommand(sequence.nextValue())))
                }
            }
            is DatecsReader.State.PinEntranceCanceledByApp,
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                if (old !is DatecsReader.State.PinEntranceCanceledByApp) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1027
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.SignatureCollecting -> {
                // This branch has no guard against the same old state, so every transition into
                // SignatureCollecting resends the display text and uses a new sequence number.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.WaitingCardStatus -> {
                if (old !is DatecsReader.State.WaitingCardStatus) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 258
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.ShowingRemoveCardMessage -> {
                if (old !is DatecsReader.State.ShowingRemoveCardMessage) {
                    transport.command(ReaderV2Transport.Command.Send(state.command
                        .toCroneCommand(sequence.nextValue())))
                }
            }
            is DatecsReader.State.DisplayApprovedMessage -> {
                // Unguarded, like SignatureCollecting, so each transition into this state resends
                // the message.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.ShowingThankYouMessage -> {
                // Unguarded, so each transition into this state resends the message.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.ShowingPaymentCanceledMessage -> {
                // Unguarded, so each transition into this state resends the message.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.TransactionAuthBatchDone -> {
                // Events collected while in TransactionAuthBatch or TransactionAuthBatchStandby
                // are replayed as Responses with no command, one post per event and in their
                // stored order. Coming from any other state posts nothing.
                when (old) {
                    is DatecsReader.State.TransactionAuthBatch -> old
                        .events
                        .map { event ->
                            Action.Response(
                                command = null,
                                event = event)
                        }
                        .forEach { post(it) }
                    is DatecsReader.State.TransactionAuthBatchStandby -> old
                        .events
                        .map { event ->
                            Action.Response(
                                command = null,
                                event = event)
                        }
                        .forEach { post(it) }
                }
            }
            is DatecsReader.State.TransactionCanceling -> {
                if (old !is DatecsReader.State.TransactionCanceling) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1027
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.TransactionCanceled -> {
                // completeEvent is forwarded only when coming directly from TransactionCanceling
                // and only if it is non-null. Otherwise TransactionCanceled has no side effect.
                if (old is DatecsReader.State.TransactionCanceling) {
                    old.completeEvent?.let {
                        post(Action.Response(
                            command = null,
                            event = it))
                    }
                }
            }
            is DatecsReader.State.SwitchingToUpdating -> {
                if (old !is DatecsReader.State.SwitchingToUpdating) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.UpdateBatching -> {
                if (old !is DatecsReader.State.UpdateBatching) {
                    val command = state.command.toCroneCommand(sequence.nextValue())
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.UpdateRebooting -> {
                if (old !is DatecsReader.State.UpdateRebooting) {
                    val command = state.command.toCroneCommand(sequence.nextValue())
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.TransactionCompletedDetachedFromReader -> {
                // The guard makes sure only one DisconnectTransport is posted while this state
                // repeats.
                if (old !is DatecsReader.State.TransactionCompletedDetachedFromReader) {
                    post(Action.DisconnectTransport)
                }
            }
            is DatecsReader.State.TransactionFailedDetachedFromReader -> {
                // The guard makes sure only one DisconnectTransport is posted while this state
                // repeats.
                if (old !is DatecsReader.State.TransactionFailedDetachedFromReader) {
                    post(Action.DisconnectTransport)
                }
            }
            is ReaderState.Disconnecting -> {
                transport.command(ReaderV2Transport.Command.Disconnect)
            }
            is ReaderState.Disconnected -> {
                // Pairs with the addObserver call made on AttachedToTransport. After this,
                // transport state changes no longer reach this reader.
                transport.state.removeObserver(transportObserver)
            }
        }
    }

    /**
     * Pairing moves in a fixed chain: Unauthorized, PairingStarted, ConfirmShared, NonceShared,
     * DisplayingCheckValue, CheckValueConfirmed, PairingFinished. Each handler returns current
     * unchanged when a reply comes in any other state, so a stray or late reply does not move the
     * chain.
     */
    private fun onStartPairing(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.Unauthorized -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> {
                // Byte 1 holds the payload length, the payload itself starts at byte 2
                val length = event.get(1)
                val payload = event
                    .asSequence()
                    .drop(2)
                    .take(length.toInt())
                // The array is sized by the length byte, not by the event. For event bytes [k, 3,
                // a, b, c, x], bytes becomes [a, b, c] and x is dropped. If fewer than length
                // bytes follow, the tail of the array stays zero.
                val bytes = ByteArray(length.toInt())
                payload.forEachIndexed { index, byte -> bytes[index] = byte }
                DatecsReader.State.PairingStarted(
                    event.get(0),
                    bytes)
            }
        }
        is DatecsReader.State.VerifyKey -> when {
            event.status != 0 -> DatecsReader.State.InvalidKey
            else -> DatecsReader.State.Unknown
        }
        else -> current
    }

    private fun onConfirmShared(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.PairingStarted -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> {
                // The whole event is copied, unlike onStartPairing, which takes a length-prefixed
                // slice.
                val bytes = ByteArray(event.size)
                event
                    .asSequence()
                    .forEachIndexed { index, byte -> bytes[index] = byte }
                DatecsReader.State.ConfirmShared(bytes)
            }
        }
        else -> current
    }

    private fun onNonceShared(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.ConfirmShared -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> {
                val bytes = ByteArray(event.size)
                event
                    .asSequence()
                    .forEachIndexed { index, byte -> bytes[index] = byte }
                DatecsReader.State.NonceShared(bytes)
            }
        }
        else -> current
    }

    private fun onDisplayCheckValue(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.NonceShared -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> DatecsReader.State.DisplayingCheckValue
        }
        else -> current
    }

    private fun onCompletePairing(
        current: ReaderState,
        response: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.DisplayingCheckValue -> when (response.status) {
            0 -> DatecsReader.State.CheckValueConfirmed
            9 -> DatecsReader.State.CheckValueTimeout
            18 -> DatecsReader.State.CheckValueRejected
            else -> DatecsReader.State.PairingFailed
        }
        else -> current
    }

    private fun onFinalizeBonding(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.CheckValueConfirmed -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> DatecsReader.State.PairingFinished
        }
        else -> current
    }
}
