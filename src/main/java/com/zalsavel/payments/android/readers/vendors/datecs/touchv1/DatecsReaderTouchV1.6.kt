package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.SequenceNumberImpl
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1Transport.Command.Send

class DatecsReaderTouchV1(
    private val name: String,
) : DatecsReader {
    /**
     * transportObserver is added on this loop, so transport state changes are delivered there.
     */
    private val loop: EventsLoop

    // Transport to the card reader
    private val transport: ReaderTouchV1Transport

    // Sequence numbers for the commands sent to the reader
    private val sequence: SequenceNumberImpl

    /**
     * Registered on entering AttachedToTransport and removed on Disconnected or Invalid. Those
     * branches must stay paired so the observer is neither leaked nor added twice.
     */
    private val transportObserver: StateObserver<ReaderTouchV1Transport.State>

    /**
     * Called for every state change, including a change to a new instance of the same state type.
     * Most branches check the type of old so a reader command is sent only once, on entering the
     * state. Branches without that check send again each time. A TransactionAuthBatchDone posts
     * the events collected by TransactionAuthBatch or TransactionAuthBatchStandby, and posts
     * nothing if it follows any other state.
     */
    internal fun mutate(old: ReaderState, state: ReaderState) {
        when (state) {
            is DatecsReader.State.FetchingBatteryStats -> transport.command(
                Send(toCroneCommand(ManagerReaderCommand.GetInfo, sequence.nextValue()))
            )

            is DatecsReader.State.EnableBarcodeScanner -> transport.command(
                Send(
                    toCroneCommand(
                        DatecsReaderCommand.EnableBarcodeScanner,
                        sequence.nextValue()
                    )
                )
            )

            is DatecsReader.State.FetchingCardPresenceStats -> {
                // Unlike WaitingCardStatus and TransactionFetchingCardState, this has no entry
                // check, so every call with this state sends the 0x0102 command again.
                val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.WaitingCardStatus -> {
                // Sent once on entry. Later updates to WaitingCardStatus must not issue another
                // request.
                if (old !is DatecsReader.State.WaitingCardStatus) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                    transport.command(Send(command))
                }
            }

            // Entering this state registers transportObserver. Entering it twice would register
            // the observer twice, so a repeated entry is rejected with an AssertionError.
            DatecsReader.State.AttachedToTransport -> {
                when (old) {
                    is DatecsReader.State.AttachedToTransport -> throw AssertionError("The state transition is not allowed")
                    else -> transport.state.addObserver(transportObserver, loop)
                }
            }

            is DatecsReader.State.Connecting,
            is DatecsReader.State.UpdateReconnecting -> when (old) {
                is DatecsReader.State.UpdateApplying,
                is DatecsReader.State.AttachedToTransport -> transport.command(ReaderTouchV1Transport.Command.Connect)

                else -> throw AssertionError("The state transition is not allowed")
            }

            is DatecsReader.State.SwitchingToReady -> {
                if (old !is DatecsReader.State.SwitchingToReady) {
                    // Same display text command as the other message states. It is sent only on
                    // entry, so a repeated SwitchingToReady doesn't send it again.
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                align = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.TransactionFetchingCardState -> {
                if (old !is DatecsReader.State.TransactionFetchingCardState) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.ConfigurationStarting -> {
                // No entry check here. Each call with ConfigurationStarting redraws the text,
                // including when the previous state was also ConfigurationStarting.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            align = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.ShowingGratuityErrorMessage -> {
                if (old !is DatecsReader.State.ShowingGratuityErrorMessage) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                align = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.ConfigurationFailing -> {
                // Same as ConfigurationStarting: the message is sent on every call, not only on
                // entry.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            align = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.SignatureCollecting -> {
                // Sent on every call with this state, so a changed message is shown again.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            align = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            // Push commands "as is"
            is DatecsReader.State.SelectingPaymentApp -> {
                if (old !is DatecsReader.State.SelectingPaymentApp) {
                    // state.command goes to the transport unchanged, so no sequence number is
                    // drawn for it here.
                    transport.command(Send(state.command))
                }
            }

            is DatecsReader.State.TransactionInitializing -> {
                if (old !is DatecsReader.State.TransactionInitializing) {
                    transport.command(Send(state.command))
                }
            }

            is DatecsReader.State.TransactionAuthBatchWaiting -> {
                if (old !is DatecsReader.State.TransactionAuthBatchWaiting) {
                    // The state holds an unsequenced command. It gets a fresh sequence number only
                    // on entry, so each entry draws exactly one value.
                    transport.command(
                        Send(toCroneCommand(state.command, sequence.nextValue()))
                    )
                }
            }

            is DatecsReader.State.TransactionAuthBatchDone -> when (old) {
                // Send all collected events as result of transaction auth
                is DatecsReader.State.TransactionAuthBatch -> old.events
                is DatecsReader.State.TransactionAuthBatchStandby -> old.events
                else -> emptyList()
            }.map { c -> Action.Response(null, c) }.forEach(::post)

            is DatecsReader.State.PinEntranceCanceledByApp,
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                // Both cancel-by-app states use 0x0403, the same command as TransactionCanceling.
                // It is sent on every call, with no entry check.
                val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.TransactionCanceling -> when (old) {
                is DatecsReader.State.TransactionCanceling -> Unit
                else -> {
                    // The first entry into TransactionCanceling sends the cancel command. Staying
                    // in that state sends nothing more.
                    val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.TransactionCanceled -> when (old) {
                is DatecsReader.State.TransactionCanceling -> old.completeEvent
                else -> null
            }?.let {
                // Posted only when coming from TransactionCanceling with a non-null completeEvent.
                // Otherwise nothing is posted.
                post(Action.Response(null, it))
            }

            is DatecsReader.State.TransactionCompletedDetachedFromReader -> {
                if (old !is DatecsReader.State.TransactionCompletedDetachedFromReader) {
                    // Posted once on entry, so the transport disconnect is reported a single time.
                    post(Action.TransportDisconnected)
                }
            }

            is DatecsReader.State.TransactionFailedDetachedFromReader -> {
                if (old !is DatecsReader.State.TransactionFailedDetachedFromReader) {
                    post(Action.TransportDisconnected)
                }
            }

            is ReaderState.Disconnecting -> transport.command(ReaderTouchV1Transport.Command.Disconnect)
            is ReaderState.Disconnected,
            is ReaderState.Invalid -> transport.state.removeObserver(transportObserver)

            is DatecsReader.State.WaitingForGratuity -> {
                if (old !is DatecsReader.State.WaitingForGratuity) {
                    // Like SelectingPaymentApp, this uses the command held by the state without a
                    // new sequence number. Unlike the other sends, it passes false as the second
                    // argument to Send.
                    transport.command(Send(state.command, false))
                }
            }

            is DatecsReader.State.CancelingGratuityRequest -> {
                if (old !is DatecsReader.State.CancelingGratuityRequest) {
                    // Sent once on entry into CancelingGratuityRequest.
                    val command = CommandBuilder(sequence.nextValue(), 0x0406).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                if (old !is DatecsReader.State.ShowingWaitingForInstallmentMessage) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                align = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.ShowingRemoveCardMessage -> {
                if (old !is DatecsReader.State.ShowingRemoveCardMessage) {
                    transport.command(Send(toCroneCommand(state.command, sequence.nextValue())))
                }
            }

            is DatecsReader.State.DisplayApprovedMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            align = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.ShowingPaymentCanceledMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            align = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.ShowingThankYouMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            align = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.SwitchingToWaitingForAmount -> {
                if (old !is DatecsReader.State.SwitchingToWaitingForAmount) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                align = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.SwitchingToUpdating -> {
                if (old !is DatecsReader.State.SwitchingToUpdating) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                align = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.UpdateBatching -> {
                if (old !is DatecsReader.State.UpdateBatching) {
                    // Each new batch entry takes the next sequence number. Repeated UpdateBatching
                    // states send nothing.
                    val command = toCroneCommand(state.command, sequence.nextValue())
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.UpdateRebooting -> {
                if (old !is DatecsReader.State.UpdateRebooting) {
                    // The reboot command is sent once, with a fresh sequence number.
                    val command = toCroneCommand(state.command, sequence.nextValue())
                    transport.command(Send(command))
                }
            }

            else -> {}
        }
    }

    private fun onDeviceInfo(
        old: ReaderState,
        command: CroneCommand
    ): ReaderState {
        // A non-zero status makes the reader Invalid whatever the current state is.
        if (command.status != 0) return DatecsReader.State.Invalid
        var old = old
        val deviceInfo = command.toDeviceInfo()
        // Without a serial or software version, no CardReaderInfo can be built, so the reader is
        // marked Invalid.
        if (deviceInfo.serial == null) return DatecsReader.State.Invalid
        if (deviceInfo.software == null) return DatecsReader.State.Invalid
        // Only Unknown and FetchingBatteryStats move forward here. Any other state is returned
        // unchanged, so its device info is ignored.
        when (old) {
            is DatecsReader.State.Unknown -> old = DatecsReader.State.NotConfigured(
                info = CardReaderInfo(
                    model = ReaderModel.DatecsTouchV1,
                    name = name,
                    color = ReaderColor.Unknown,
                    serial = deviceInfo.serial,
                    capabilities = ReaderCapabilities(false, true, false, true, false),
                    version = deviceInfo.software,
                )
            )

            is DatecsReader.State.FetchingBatteryStats -> old = old.let {
                // After the battery stats, the next step is the card presence fetch. On entering
                // that state, mutate sends the 0x0102 command.
                DatecsReader.State.FetchingCardPresenceStats(
                    info = it.info,
                    configuration = it.configuration,
                    stats = it.stats.copy(batteryState = deviceInfo.batteryState)
                )
            }
        }

        return old
    }

    /**
     * Only Ready and WaitingForAmount record the charging flag. In any other state the change is
     * dropped and the state is returned as it was.
     */
    private fun onChargeStateChanged(old: ReaderState, isCharging: Boolean) = when (old) {
        is DatecsReader.State.Ready -> DatecsReader.State.Ready(
            info = old.info,
            stats = old.stats.copy(
                isCharging = isCharging,
            ),
            configuration = old.configuration,
        )

        is DatecsReader.State.WaitingForAmount -> DatecsReader.State.WaitingForAmount(
            info = old.info,
            stats = old.stats.copy(
                isCharging = isCharging,
            ),
            configuration = old.configuration,
        )

        else -> old
    }
}
