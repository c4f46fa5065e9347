package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.miura.command.Response
import com.zalsavel.payments.android.readers.vendors.miura.command.ResponseContainer
import com.zalsavel.payments.android.readers.vendors.miura.command.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.miura.command.toMiuraContainer

internal class MiuraReaderImpl(
    private val name: String,
    private val transport: MiuraTransport,
    private val logger: Log
) : MiuraReader {

    /**
     * Anything thrown while reducing, including UnsupportedActionError and
     * UnexpectedResponseError, is caught here and turns into a false result rather than
     * propagating to the caller.
     */
    override fun command(command: ReaderCommand): Boolean = kotlin.runCatching {
        logger.d("Processing command: $command")
        mutableStates.update { current ->
            logger.d("Current: $current")
            // Notifications become Response actions marked unsolicited and direct responses become
            // unsolicited-false. Any command not matched above falls through to Request, so
            // Balance and the else branch behave the same.
            when (command) {
                is ReaderCallback.Disconnected -> Action.InvalidTransport
                is MiuraTransport.Callback.Notification -> Action.Response(command.container, true)
                is MiuraTransport.Callback.Response -> Action.Response(command.container, false)
                is MiuraReader.Command.Balance -> Action.Request(command)
                is ManagerReaderCommand.Start -> Action.ConfigurationBatch(command.commands, command.result)
                is MiuraReader.Command.AttachConsumer -> Action.TransactionApproved(
                    command.transactionId,
                    command.transactionConfig,
                    command.payload,
                    command.posEntryMode,
                    command.isSignatureRequired
                )

                is MiuraReader.Command.ShowCompanionAppMessage -> Action.ShowApprovedMessage(
                    transactionId = command.transactionId,
                    message = command.message
                )

                is MiuraReader.Command.SetApprovedMessageShown -> Action.SetApprovedMessageShown(command.transactionId)

                is MiuraReader.Command.ShowPaymentCanceledMessage -> Action.ShowPaymentCanceledMessage(
                    transactionId = command.transactionId,
                    message = command.message
                )

                is MiuraReader.Command.ShowThankYouMessage -> Action.ShowThankYouMessage(
                    transactionId = command.transactionId,
                    message = command.message
                )

                // Stop is an object, so it is matched by equality rather than by type.
                MiuraReader.Command.Stop -> Action.StopTransaction

                else -> Action.Request(command)
            }.let { current.reduce(it) }
        }
        // runCatching is inline, so this returns true straight from command; it is only reached
        // when update finished without throwing.
        return true
    }.getOrDefault(false)

    /**
     * Only the transport is disposed; the reader state is not changed here.
     */
    override fun dispose() {
        logger.d("Processing: DisposeReader")
        transport.dispose()
    }

    /**
     * Thrown by reducers when an action is not allowed in the current state; command catches it
     * and returns false.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * Thrown when a solicited response arrives in a state that does not handle responses; command
     * catches it and returns false.
     */
    private class UnexpectedResponseError(
        current: ReaderState,
        response: ResponseContainer
    ) :
        AssertionError("Response $response is not expected in state $current")

    sealed class Action {
        class Request(val command: ReaderCommand) : Action()
        class Response(val response: ResponseContainer, val isUnsolicited: Boolean) : Action()
        object InvalidTransport : Action()

        class ConfigurationBatch(
            val commands: List<ReaderConfigurator.BackendCommand>,
            val result: Single<Result<ReaderFeatures>>
        ) : Action()

        class TransactionApproved(
            val transactionId: String,
            val transactionConfig: ReaderTransactionConfig,
            val payload: ReaderPaymentCompletedPayload,
            val posEntryMode: PosEntryMode,
            val isSignatureRequired: Boolean
        ) : Action()


        class ShowApprovedMessage(val transactionId: String, val message: String?) : Action()

        class SetApprovedMessageShown(val transactionId: String) : Action()

        class ShowPaymentCanceledMessage(val transactionId: String, val message: String?) : Action()

        class ShowThankYouMessage(val transactionId: String, val message: String?) : Action()

        class CompleteTransaction(val transactionId: String) : Action()
        object StopTransaction : Action()
    }

    /**
     * Each branch relies on the smart cast to pick the typed overload; without it the call would
     * resolve back to this function and recurse.
     */
    private fun ReaderState.reduce(action: Action): ReaderState =
        when (action) {
            is Action.Request -> reduce(action)
            is Action.Response -> reduce(action)
            is Action.InvalidTransport -> reduce(action)
            is Action.ConfigurationBatch -> reduce(action)
            is Action.TransactionApproved -> reduce(action)
            is Action.ShowApprovedMessage -> reduce(action)
            is Action.SetApprovedMessageShown -> reduce(action)
            is Action.ShowPaymentCanceledMessage -> reduce(action)
            is Action.ShowThankYouMessage -> reduce(action)
            is Action.CompleteTransaction -> reduce(action)
            is Action.StopTransaction -> reduce(action)
        }

    /**
     * This never changes the state, because apply returns the receiver. The command goes to the
     * transport only when the current state matches the command (GetHardwareInfo in
     * UnknownHardware, GetInfo in Unknown, Start in NotConfigured, BatchCommand in
     * ConfigurationBatch); otherwise it is logged and dropped. Commands outside these four are
     * ignored silently.
     */
    private fun ReaderState.reduce(action: Action.Request): ReaderState = apply {
        when (action.command) {
            is MiuraReader.Command.GetHardwareInfo -> when (this) {
                is MiuraReader.State.UnknownHardware -> transport.command(MiuraTransport.Command.Send(action.command.toMiuraContainer()))
                else -> logger.d("Command: ${action.command} was dropped. Condition is not met.")
            }

            is ManagerReaderCommand.GetInfo -> when (this) {
                is MiuraReader.State.Unknown -> transport.command(MiuraTransport.Command.Send(action.command.toMiuraContainer()))
                else -> logger.d("Command: ${action.command} was dropped. Condition is not met.")
            }

            is ReaderConfigurator.Command.Start -> when (this) {
                is MiuraReader.State.NotConfigured -> transport.command(MiuraTransport.Command.Send(action.command.toMiuraContainer()))
                else -> logger.d("Command: ${action.command} was dropped. Condition is not met.")
            }

            is ReaderConfigurator.Command.BatchCommand -> when (this) {
                is MiuraReader.State.ConfigurationBatch -> transport.command(MiuraTransport.Command.Send(action.command.toMiuraContainer()))
                else -> logger.d("Command: ${action.command} was dropped. Condition is not met.")
            }

        }
    }

    /**
     * An invalid container moves any state to Disconnecting before the state is looked at.
     */
    private fun ReaderState.reduce(action: Action.Response): ReaderState =
        if (action.response.isValid()) {
            // Conversion happens only after the validity check has passed.
            val response = action.response.toResponse()
            // Each listed state handles responses in its own onResponse. In any other state an
            // unsolicited response is ignored, and a solicited one throws, so command returns
            // false.
            when (this) {
                is MiuraReader.State.ConfigurationBatch -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.UnknownHardware -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.Unknown -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.FetchingKeyStatus -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingKeyInjectionCommand -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.KeyInjectionStarting -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ConfigurationStarting -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ConfigurationFailing -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.FetchingBatteryInfo -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.FetchingCardState -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.SwitchingToReady -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.SwitchingToWaitingForAmount -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.Ready -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingForAmount -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.SendingRequestCardCommand -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionWaitingForCard -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.CtlsPinEntrance -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.DescriptorsFetchingFailed -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.DescriptorsFetchingFailedStatsUpdate -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ShowingReadingCardMessage -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionDoingSoftReset -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionFetchingHardwareInfo -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionFetchingBatteryInfo -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.StartingEmvTransaction -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.StartingSwipeTransaction -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionShowingAuthorizingMessage -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.PinEntrance -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionAuthBatchWaiting -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingOnlinePinCommand -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.SignatureCollecting -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.DisplayApprovedMessage -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingCardStatus -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.CardPresentStatus -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ShowingThankYouMessage -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ShowingPaymentCanceledMessage -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionCanceling -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionStopping -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ShowingWaitingForInstallmentMessage -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingForInstallment -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionAbortingDeclined -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionWaitingAbort -> onResponse(
                    response,
                    action.response.isUnsolicited
                )

                else -> if (!action.response.isUnsolicited) throw UnexpectedResponseError(this, action.response) else this
            }
        } else {
            MiuraReader.State.Disconnecting
        }

    /**
     * Only transactionId is read from the action. transactionConfig and payload come from the
     * current approved state, and the message starts out as null.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun ReaderState.reduce(action: Action.TransactionApproved): ReaderState = when {
        // A stale or mismatched transaction id leaves the state unchanged without any error.
        this !is TransactionReaderStates.Approved -> this
        action.transactionId != transaction.id -> this
        else -> MiuraReader.State.DisplayApprovedMessage(info, stats, configuration, transaction, transactionConfig, payload, null)
    }

    /**
     * The message is passed through as given and may be null.
     */
    private fun ReaderState.reduce(action: Action.ShowApprovedMessage): ReaderState = when {
        this !is TransactionReaderStates.Approved -> this
        transaction.id != action.transactionId -> this
        else -> MiuraReader.State.DisplayApprovedMessage(info, stats, configuration, transaction, transactionConfig, payload, action.message)
    }

    /**
     * Both branches give ApprovedMessageShown with the same fields; either way the transaction id
     * has to match.
     */
    private fun ReaderState.reduce(action: Action.SetApprovedMessageShown): ReaderState = when {
        this is MiuraReader.State.ShowingApprovedMessage && this.transaction.id == action.transactionId -> MiuraReader.State.ApprovedMessageShown(
            info, stats, configuration, transaction, transactionConfig, payload
        )
        this is TransactionReaderStates.Approved && transaction.id == action.transactionId -> MiuraReader.State.ApprovedMessageShown(
            info, stats, configuration, transaction, transactionConfig, payload
        )
        else -> this
    }

    /**
     * Only a declined transaction with a matching id can show the canceled message; the decline
     * reason is carried over.
     */
    private fun ReaderState.reduce(action: Action.ShowPaymentCanceledMessage): ReaderState = when {
        this !is MiuraReader.State.TransactionDeclined -> this
        transaction.id != action.transactionId -> this
        else -> MiuraReader.State.ShowingPaymentCanceledMessage(
            info,
            stats,
            configuration,
            transaction,
            reason,
            action.message
        )
    }

    /**
     * The thank-you message is shown only after the card is removed for the same transaction.
     */
    private fun ReaderState.reduce(action: Action.ShowThankYouMessage): ReaderState = when {
        this !is MiuraReader.State.CardIsRemoved -> this
        transaction.id != action.transactionId -> this
        else -> MiuraReader.State.ShowingThankYouMessage(
            info,
            stats,
            configuration,
            transaction,
            transactionConfig,
            payload,
            action.message
        )
    }

    /**
     * Completing works from either shown-message state when the id matches. A mismatched id leaves
     * the state unchanged, and any other state is handed to throwIfConnected.
     */
    private fun ReaderState.reduce(action: Action.CompleteTransaction): ReaderState = when (this) {
        is MiuraReader.State.ThankYouMessageShown -> when {
            transaction.id == action.transactionId -> MiuraReader.State.TransactionCompleted(
                info,
                stats,
                configuration,
                transaction
            )
            else -> this
        }
        is MiuraReader.State.PaymentCanceledMessageShown -> when {
            transaction.id == action.transactionId -> MiuraReader.State.TransactionCompleted(
                info,
                stats,
                configuration,
                transaction
            )
            else -> this
        }
        is MiuraReader.State.TransactionApproved -> when {
            transaction.id == action.transactionId -> {
                // An approved transaction still attached to the reader must not be completed
                // directly, so doing so throws and command returns false.
                when (isDetachedFromReader) {
                    false -> throw UnsupportedActionError(this, action)
                    true -> MiuraReader.State.TransactionCompletedDetachedFromReader(
                        info,
                        stats,
                        configuration,
                        transaction,
                        transactionConfig,
                        payload
                    )
                }
            }
            else -> this
        }
        else -> throwIfConnected(action)
    }

    /**
     * The next state keeps only info and configuration; the transaction and stats are dropped.
     */
    private fun ReaderState.reduce(action: Action.StopTransaction): ReaderState =
        when (this) {
            is MiuraReader.State.TransactionCompleted -> MiuraReader.State.FetchingBatteryInfo(
                info,
                configuration
            )
            else -> throwIfConnected(action)
        }

    /**
     * This applies from any state, including in the middle of a transaction.
     */
    private fun ReaderState.reduce(action: Action.InvalidTransport): ReaderState =
        MiuraReader.State.Invalid

    /**
     * This replaces whatever the current state is, so earlier reader info is not carried into it.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationBatch): ReaderState =
        MiuraReader.State.ConfigurationStarting(action.commands, action.result)

    /**
     * Unsolicited messages never change the state here.
     */
    private fun MiuraReader.State.UnknownHardware.onResponse(
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> this
        response.isFailure -> when {
            // Only this exact status-word pair is treated as recoverable and moves to Unknown with
            // a fixed capability set; any other failure disconnects.
            response.sw1 == 0x9F && response.sw2 == 0x0F ->
                MiuraReader.State.Unknown(
                    ReaderCapabilities(true, false, false, false, false)
                )
            else -> MiuraReader.State.Disconnecting
        }
        else -> withResponseTag(response.tlvReader(), UnknownStateMapper.instance)
            ?: MiuraReader.State.Disconnecting
    }

    /**
     * A successful response needs a tag the reader can parse; when withResponseTag gives null, the
     * state becomes Disconnecting.
     */
    private fun MiuraReader.State.Unknown.onResponse(
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> this
        response.isFailure -> MiuraReader.State.Disconnecting
        else -> withResponseTag(response.tlvReader()) {
            // The model comes only from the contactless capability.
            val model = when {
                capabilities.hasContactless -> ReaderModel.MiuraContactless
                else -> ReaderModel.Miura
            }
            val info = it.toDeviceInfo()
            // Both serial and software must be present. A response without them makes the reader
            // Invalid rather than Disconnecting, so no retry state is entered.
            if (info.serial != null && info.software != null) {
                MiuraReader.State.NoKeyInjected(
                    info = CardReaderInfo(
                        model = model,
                        name = name,
                        color = ReaderColor.Unknown,
                        serial = info.serial,
                        capabilities = capabilities,
                        software = info.software
                    )
                )
            } else MiuraReader.State.Invalid
        } ?: MiuraReader.State.Disconnecting
    }

    /**
     * KeyStatusMapper gets the current state, so the mapping can use what has been collected so
     * far; a null result disconnects.
     */
    private fun MiuraReader.State.FetchingKeyStatus.onResponse(
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> this
        response.isFailure -> MiuraReader.State.Disconnecting
        else -> withResponseTag(response.tlvReader(), KeyStatusMapper(this)) ?: MiuraReader.State.Disconnecting
    }

    /**
     * Every solicited response is appended to results, whether it succeeded or failed, because
     * there is no isFailure check here.
     */
    private fun MiuraReader.State.WaitingKeyInjectionCommand.onResponse(
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> this
        else -> MiuraReader.State.KeyInjectionBatch(
            info,
            config,
            commands,
            results + response.packToBackendCommand()
        )
    }

    private fun MiuraReader.State.KeyInjectionStarting.onResponse(
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> this
        response.isFailure -> MiuraReader.State.Disconnecting
        else -> MiuraReader.State.KeyInjectionStarted(info, config)
    }

}
