package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.*
import com.zalsavel.payments.android.readers.vendors.miura.command.Response
import com.zalsavel.payments.android.readers.vendors.miura.command.toMiuraContainer
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.MiuraKeyInjector
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Miura reader driven by state transitions: mutate issues the transport commands for each new
 * state, and onResponse maps replies onto the next state.
 */
class MiuraReaderImpl(
        private val peripheral: Peripheral,
        private val name: String,
        private val loop: EventsLoop,
        private val transport: MiuraTransport,
        private val waitingAbortTag: String,
        private val logger: Log,
        override val state: com.zalsavel.android.commons.state.State<ReaderState>,
        private val transportObserver: StateObserver<MiuraTransport.State>
) : MiuraReader {

    /**
     * Thrown when an action arrives in a state that has no handling for it.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
            AssertionError("Action $action is not supported in state $current")

    private fun onResponse(current: State.ShowingThankYouMessage, response: Response, isUnsolicited: Boolean): ReaderState {

        /**
         * Unsolicited messages leave the state as it is; only the reply to the display command
         * moves it on.
         */
        if (isUnsolicited) return current

        /**
         * A failed display command drops the connection; a successful one keeps all transaction
         * data in the shown state.
         */
        return if (response.isFailure())
            State.Disconnecting
        else
            State.ThankYouMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
            )
    }

    private fun onResponse(current: State.ShowingPaymentCanceledMessage, response: Response, isUnsolicited: Boolean): ReaderState {

        if (isUnsolicited) return current

        // A failed display command drops the connection; otherwise the cancel reason is carried
        // into the shown state.
        return if (response.isFailure())
            State.Disconnecting
        else
            State.PaymentCanceledMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason
            )
    }

    private fun onResponse(current: State.TransactionCanceling, response: Response, isUnsolicited: Boolean): ReaderState {

        if (isUnsolicited) return current

        // Any solicited response, failed or not, restores the state saved before canceling, so the
        // interrupted step resumes rather than ending the transaction.
        return current.previousState
    }

    /**
     * Any solicited response, failed or not, ends in a decline carrying the stop reason and a null
     * transactionConfig.
     */
    private fun onResponse(current: State.TransactionStopping, response: Response, isUnsolicited: Boolean): ReaderState {

        if (isUnsolicited) return current

        return State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                current.reason
        )
    }

    private fun onResponse(current: State.ShowingWaitingForInstallmentMessage, response: Response, isUnsolicited: Boolean): ReaderState {

        // Unsolicited events update card presence from tag 8 and keep the packed response as
        // cardEvent, so the latest card event reaches WaitingForInstallment; if tag 8 is missing
        // or yields no presence, the state is returned unchanged.
        if (isUnsolicited) {

            // Tag 8 carries the card presence status
            return response.tlvReader().toMap()[8L]
                    ?.let { tlvTag -> tlvTag.toCardPresenceState() }
                    ?.let { cardPresence ->
                        State.ShowingWaitingForInstallmentMessage(
                                current.info,
                                current.stats.copy(presence = cardPresence),
                                current.configuration,
                                current.transaction,
                                current.options,
                                current.message,
                                response.packToBackendCommand(),
                                current.reason
                        )
                    }
                    ?: current
        }

        // A reason set while the message was showing turns the reply into a decline with no
        // transactionConfig; otherwise the stored cardEvent is handed on as the response.
        return if (current.reason != null)
            State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = current.reason
            )
        else
            State.WaitingForInstallment(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    options = current.options,
                    response = current.cardEvent
            )
    }

    /**
     * Only unsolicited presence updates change this state; solicited replies are ignored here.
     */
    private fun onResponse(current: State.WaitingForInstallment, response: Response, isUnsolicited: Boolean): ReaderState {

        if (isUnsolicited) {

            // Tag 8 carries the card presence status
            return response.tlvReader().toMap()[8L]
                    ?.let { tlvTag -> tlvTag.toCardPresenceState() }
                    ?.let { cardPresence ->
                        State.WaitingForInstallment(
                                current.info,
                                current.stats.copy(presence = cardPresence),
                                current.configuration,
                                current.transaction,
                                current.options,
                                response.packToBackendCommand()
                        )
                    }
                    ?: current
        }

        return current
    }

    /**
     * The abort reply, failed or not, moves on to waiting for the abort to settle while keeping
     * transactionConfig and reason.
     */
    private fun onResponse(current: State.TransactionAbortingDeclined, response: Response, isUnsolicited: Boolean): ReaderState {

        if (isUnsolicited) return current

        return State.TransactionWaitingAbort(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.reason
        )
    }

    /**
     * A solicited reply ends the wait before the 2-second timeout does.
     */
    private fun onResponse(current: State.TransactionWaitingAbort, response: Response, isUnsolicited: Boolean): ReaderState {

        if (isUnsolicited) return current

        return State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.reason
        )
    }

    // Sends to the transport the commands that the newly entered state needs
    internal fun mutate(old: ReaderState, newState: ReaderState) {

        // Each branch reacts to entering a state; the "old !is" guards send a command once per
        // entry, so updates that produce a new instance of the same state, such as presence
        // changes, do not resend it.
        when (newState) {

            AttachedToTransport -> {

                // Re-entering this state would register transportObserver a second time, so the
                // transition is rejected.
                if (old is AttachedToTransport) throw AssertionError("The state transition is not allowed")

                transport.state.addObserver(transportObserver, loop)
            }

            Connecting -> {
                // Re-entering would send a second Connect for the same peripheral.
                if (old is Connecting) throw AssertionError("The state transition is not allowed")

                transport.command(MiuraTransport.Command.Connect(name, peripheral))
            }

            is UnknownHardware -> if (old !is UnknownHardware)
                transport.command(MiuraTransport.Command.Send(MiuraReader.Command.GetHardwareInfo.toMiuraContainer()))

            is FetchingKeyStatus -> if (old !is FetchingKeyStatus)
                transport.command(MiuraTransport.Command.Send(MiuraKeyInjector.Command.FetchKeyState.toMiuraContainer()))

            is KeyInjectionStarting -> if (old !is KeyInjectionStarting)
                transport.command(MiuraTransport.Command.Send(newState.command))

            is WaitingKeyInjectionCommand -> if (old !is WaitingKeyInjectionCommand)
                transport.command(MiuraTransport.Command.Send(newState.command))

            is FetchingBatteryInfo -> if (old !is FetchingBatteryInfo)
                transport.command(MiuraTransport.Command.Send(MiuraReader.Command.GetBatteryInfo.toMiuraContainer()))

            is FetchingCardState -> if (old !is FetchingCardState)
                // Sent with the second Send argument set to true, as for StartingEmvTransaction
                // and WaitingCardStatus.
                transport.command(MiuraTransport.Command.Send(MiuraReader.Command.GetCardStatus.toMiuraContainer(), true))

            is ConfigurationStarting -> {

                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is ConfigurationFailing -> {

                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )

            }

            is SwitchingToReady -> {

                if (old !is SwitchingToReady)

                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )
            }

            is SwitchingToWaitingForAmount -> {

                if (old !is SwitchingToWaitingForAmount)

                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )
            }

            is ShowingWaitingForInstallmentMessage -> {

                if (old !is ShowingWaitingForInstallmentMessage)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )

            }

            is SendingRequestCardCommand -> {

                if (old !is SendingRequestCardCommand) {

                    transport.command(MiuraTransport.Command.Send(newState.command, newState.noResponse))

                    // With noResponse set, no reply will arrive to move the state on, so
                    // WaitForCard is posted to the loop instead; posting defers it until this
                    // transition has finished.
                    if (newState.noResponse)
                        loop.post {
                            action(Action.WaitForCard(newState.transaction.id))
                        }
                }
            }

            is StartingSwipeTransaction -> {

                if (old !is StartingSwipeTransaction)
                    transport.command(

                            MiuraTransport.Command.Send(newState.command)
                    )
            }

            is SignatureCollecting -> {

                if (old !is SignatureCollecting)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )
            }

            is ShowingReadingCardMessage -> {

                // No guard here: every transition into this state, including from itself, sends
                // the text again. The same holds for the other unguarded DisplayText states.
                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is TransactionDoingSoftReset -> {

                // A soft reset is carried out by requesting reader info with the manager GetInfo
                // command.
                if (old !is TransactionDoingSoftReset)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    ManagerReaderCommand.GetInfo.toMiuraContainer()
                            )
                    )
            }

            is TransactionFetchingHardwareInfo -> {

                if (old !is TransactionFetchingHardwareInfo)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.GetHardwareInfo.toMiuraContainer()
                            )
                    )
            }

            is TransactionFetchingBatteryInfo -> {

                if (old !is TransactionFetchingBatteryInfo)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.GetBatteryInfo.toMiuraContainer()
                            )
                    )
            }

            is StartingEmvTransaction -> {

                if (old !is StartingEmvTransaction)
                    transport.command(MiuraTransport.Command.Send(newState.command, true))
            }

            is TransactionShowingAuthorizingMessage -> {

                if (old !is TransactionShowingAuthorizingMessage)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )
            }

            is WaitingOnlinePinCommand -> {

                if (old !is WaitingOnlinePinCommand)
                    // Skipped when coming back from TransactionCanceling, since a canceled action
                    // returns to its previousState and the PIN command is already on the reader;
                    // resending it would issue it a second time.
                    if (old !is TransactionCanceling)
                        transport.command(

                                MiuraTransport.Command.Send(
                                        newState.command, true
                                )
                        )
            }

            is DisplayApprovedMessage -> {

                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is WaitingCardStatus -> {

                if (old !is WaitingCardStatus)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.GetCardStatus.toMiuraContainer(),
                                    true
                            )
                    )
            }

            is ShowingPaymentCanceledMessage -> {

                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is ShowingThankYouMessage -> {

                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is TransactionCanceling -> {

                if (old !is TransactionCanceling)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.AbortTransaction.toMiuraContainer()
                            )
                    )
            }

            is TransactionAbortingDeclined -> {

                if (old !is TransactionAbortingDeclined)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.AbortTransaction.toMiuraContainer()
                            )
                    )
            }

            is TransactionWaitingAbort -> {

                if (old !is TransactionWaitingAbort)
                    // Only the first entry arms the timer under waitingAbortTag; after 2 seconds
                    // WaitingAbortTimeout is dispatched, the other exit being a solicited response
                    // handled by the TransactionWaitingAbort onResponse.
                    loop.schedule(waitingAbortTag, 2, TimeUnit.SECONDS) {
                        action(Action.WaitingAbortTimeout)
                    }
            }

            is TransactionCompletedDetachedFromReader ->

                if (old !is TransactionCompletedDetachedFromReader) post(Action.TransportDisconnected)

            is TransactionFailedDetachedFromReader ->

                if (old !is TransactionFailedDetachedFromReader) post(Action.TransportDisconnected)

            is ReaderState.Disconnecting -> {

                transport.command(MiuraTransport.Command.Disconnect)
            }

            is ReaderState.Disconnected, is ReaderState.Invalid -> {

                // Undoes the registration made on AttachedToTransport, so no transport updates
                // arrive after the reader is gone.
                transport.state.removeObserver(transportObserver)
            }

        }
    }

    /**
     * Sends only when the state is of type T, which reified allows checking at runtime; otherwise
     * the command is logged and dropped, not queued.
     */
    @Throws(IOException::class)
    private inline fun <reified T : ReaderState> doSendIfInState(state: ReaderState, command: ReaderCommand) {
        if (state is T)
            transport.command(MiuraTransport.Command.Send(command.toMiuraContainer(), false))
        else
            logger.d("Command: $command was dropped. Condition is not met.")
    }

    /**
     * Returns the state unchanged only while disconnecting, disconnected, attached or connecting;
     * in any other state the action throws UnsupportedActionError.
     */
    private fun throwIfConnected(current: ReaderState, action: Action): ReaderState {

        return when (current) {

            is State.Disconnecting,
            is State.Disconnected,
            is State.AttachedToTransport,
            is State.Connecting -> current
            else -> throw UnsupportedActionError(current, action)
        }
    }
}
