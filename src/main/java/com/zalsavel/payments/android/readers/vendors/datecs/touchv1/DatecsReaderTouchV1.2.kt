package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

internal class DatecsReaderTouchV1(
) : DatecsReader {
    private val loop = EventsLoop.from("DatecsTouchV1Reader")
    /**
     * Every reader starts in Initial, and Connect is accepted from there.
     */
    private val state: MutableState<ReaderState> = stateOf<ReaderState>(ReaderState.Initial)
    private val logger = Log.forClass()

    /**
     * The message names both the action and the state it arrived in.
     */
    private class UnsupportedActionError(
        current: ReaderState,
        action: Action
    ) : AssertionError("Action $action is not supported in state $current")

    /**
     * Runs one reduction through state.update and logs the old state, the new state and the
     * action. The Boolean is whatever state.update returns.
     */
    private fun action(action: Action): Boolean {
        return state.update { current ->
            reduce(current, action).also {
                logger.d("State: $current -> $it. Action: $action")
            }
        }
    }

    /**
     * Defers the action to the reader's events loop instead of reducing on the caller's thread.
     */
    private fun post(action: Action) {
        loop.post { action(action) }
    }

    /**
     * This when has no else branch, so every Action subtype needs its own branch here for the code
     * to compile. Each branch resolves to the overload for its concrete type.
     */
    internal fun reduce(current: ReaderState, action: Action) : ReaderState {
        return when  (action) {
            is Action.Response -> reduce(current, action)
            is Action.Request -> reduce(current, action)
            is Action.Connect -> reduce(current, action)
            is Action.InvalidTransport -> reduce(current, action)
            is Action.TransportReady -> reduce(current, action)
            is Action.TransportDisconnected -> reduce(current, action)
            is Action.CommandTimeout -> reduce(current, action)
            is Action.CommandNotSent -> reduce(current, action)
            is Action.Disconnect -> reduce(current, action)
            is Action.ConfigurationStart -> reduce(current, action)
            is Action.ConfigurationFailed -> reduce(current, action)
            is Action.ConfigurationDone -> reduce(current, action)
            is Action.FinishConfigurationCommand -> reduce(current, action)
            is Action.ConfigurationBatch -> reduce(current, action)
            is Action.ConfigurationBatchResult -> reduce(current, action)
            is Action.SetNotConfiguredState -> reduce(current, action)
            is Action.DescriptorFetcherBatch -> reduce(current, action)
            is Action.DescriptorFetcherFailed -> reduce(current, action)
            is Action.SetHasDescriptors -> reduce(current, action)
            is Action.UpdateReconnect -> reduce(current, action)
            is Action.UpdateDescriptorsBatch -> reduce(current, action)
            is Action.UpdateDescriptorsDone -> reduce(current, action)
            is Action.UpdateDescriptorsFailed -> reduce(current, action)
            is Action.StartTransaction -> reduce(current, action)
            is Action.TransactionApproved -> reduce(current, action)
            is Action.RequestGratuity -> reduce(current, action)
            is Action.SetGratuityValue -> reduce(current, action)
            is Action.FailGratuity -> reduce(current, action)
            is Action.WaitForInstallment -> reduce(current, action)
            is Action.SelectInstallment -> reduce(current, action)
            is Action.FailInstallment -> reduce(current, action)
            is Action.ShowGratuityErrorMessage -> reduce(current, action)
            is Action.SetFinalAmount -> reduce(current, action)
            is Action.InitTransaction -> reduce(current, action)
            is Action.InitTransactionFailed -> reduce(current, action)
            is Action.SelectExtApp -> reduce(current, action)
            is Action.RequestAuth -> reduce(current, action)
            is Action.RequestValidation -> reduce(current, action)
            is Action.TransactionAuthorizerBatch -> reduce(current, action)
            is Action.TransactionAuthorizerBatchDone -> reduce(current, action)
            is Action.TransactionAuthorizerRunCommand -> reduce(current, action)
            is Action.TransactionAuthorizerFailed -> reduce(current, action)
            is Action.GetCardStatus -> reduce(current, action)
            is Action.ShowRemoveCardMessage -> reduce(current, action)
            is Action.TransactionValidationRestart -> reduce(current, action)
            is Action.SetTransactionValidated -> reduce(current, action)
            is Action.TransactionRequireSignature -> reduce(current, action)
            is Action.TransactionSignatureCollected -> reduce(current, action)
            is Action.SetValidationFailed -> reduce(current, action)
            is Action.TransactionSignatureFailed -> reduce(current, action)
            is Action.RemoveCard -> reduce(current, action)
            is Action.ShowApprovedMessage -> reduce(current, action)
            is Action.SetApprovedMessageShown -> reduce(current, action)
            is Action.SetReady -> reduce(current, action)
            is Action.SetWaitingForAmount -> reduce(current, action)
            is Action.StopTransaction -> reduce(current, action)
            is Action.ShowPaymentCanceledMessage -> reduce(current, action)
            is Action.ShowThankYouMessage -> reduce(current, action)
            is Action.CompleteTransaction -> reduce(current, action)
            is Action.CancelTransaction -> reduce(current, action)
            is Action.SetUpdating -> reduce(current, action)
            is Action.UpdateSetInProgress -> reduce(current, action)
            is Action.UpdateSetBatch -> reduce(current, action)
            is Action.UpdateRunCommand -> reduce(current, action)
            is Action.UpdateSetFailed -> reduce(current, action)
            is Action.UpdateSetRebooting -> reduce(current, action)
            is Action.UpdateRestart -> reduce(current, action)
            is Action.UpdateTransaction -> reduce(current, action)
            is Action.UpdateRebootTimeout -> reduce(current, action)
        }
    }

    /**
     * Responses to a running batch are routed before the validity check below, so the batch
     * handler sees invalid responses too and decides what they mean for the batch.
     */
    private fun reduce(
        init: ReaderState,
        request: Action.Response
    ): ReaderState {
        // Starts as the incoming state and is replaced by the state each handler returns.
        var current = init

        // Responses to batched commands go straight to the state that is running the batch.
        when (current) {
            is DatecsReader.State.ConfigurationBatch -> {
                return onConfigurationResponse(current, request.request, request.response)
            }
            is DatecsReader.State.FetchUpdateDescriptorsBatch -> {
                return onFetchUpdateDescriptorsResponse(current, request.request, request.response)
            }
            is DatecsDescriptorsFetcherStates -> {
                return onFetchDescriptorsResponse(current, request.request, request.response)
            }
            is DatecsReader.State.TransactionAuthBatch -> {
                return onOnlineAuthResponse(current, request.request, request.response)
            }
            is DatecsReader.State.TransactionAuthBatchStandby -> {
                return onOnlineAuthResponse(current, request.request, request.response)
            }
            is DatecsReader.State.TransactionAuthBatchWaiting -> {
                return onOnlineAuthResponse(current, request.request, request.response)
            }
            is DatecsReader.State.UpdateBatching -> {
                return onUpdateBatchResponse(current, request.request, request.response)
            }
            is DatecsReader.State.EnableBarcodeScanner -> {
                return onInitBarcodeScanner(current, request.request, request.response)
            }
        }

        // Outside a batch, any invalid response ends the session; no command-code handler runs for
        // it.
        if (!request.response.isValid) {
            logger.d("Not valid command received: ${request.response}")
            return DatecsReader.State.Disconnecting
        }

        // Dispatch on the reader's command code
        when (request.response.command) {
            257 -> {
                current = onDeviceInfo(current, request.response)
            }
            258 -> {
                current = onCardStatus(current, request.response)
            }
            1025 -> {
                current = onInitTransaction(current, request.response)
            }
            1027 -> {
                current = onTransactionCanceled(current, request.response)
            }
            1029 -> {
                current = onCaptureGratuity(current, request.response)
            }
            1031 -> {
                current = onPaymentAppSelected(current, request.response)
            }
            1153 -> {
                current = onOnlineAuthRequired(current, request.response)
            }
            1154 -> {
                current = onTransactionCompleted(current, request.response)
            }
            1155 -> {
                current = onOnlinePinCompleted(current, request.response)
            }
            1156 -> {
                current = onSelectPaymentApp(current, request.response)
            }
            1178 -> {
                current = onPinEntranceStarted(current, request.response)
            }
            1180 -> {
                current = onPinEntranceCanceled(current, request.response)
            }
            1183 -> {
                current = onPinDigitEntered(current, request.response)
            }
            1190 -> {
                current = onPinEntryScreenShown(current, request.response)
            }
            1281 -> {
                current = onDisplayText(current, request.response)
            }
            1285 -> {
            }
            // Three codes share one handler and differ only in the CardPresenceState passed:
            // inserted, swiped or contactless read.
            33171 -> {
                current = onCardPresented(current, CardPresenceState.CardInserted)
            }
            33172 -> {
                current = onCardRemoved(current, request.response)
            }
            33173 -> {
                current = onCardPresented(current, CardPresenceState.CardSwiped)
            }
            33174 -> {
                current = onCardPresented(current, CardPresenceState.CtlsCardRead)
            }
            33182 -> {
                current = onDeviceCvmRequired(current, request.response)
            }
            33185 -> {
                current = onTryOtherCard(current, request.response)
            }
            33186 -> {
                current = onTryOtherInterface(current, request.response)
            }
            // These two codes differ only in the flag passed: true for the first, false for the
            // second.
            33431 -> {
                current = onChargeStateChanged(current, true)
            }
            33432 -> {
                current = onChargeStateChanged(current, false)
            }
            else -> {
                logger.d("Unknown command: ${request.response}")
            }
        }

        return current
    }

    /**
     * A connect is accepted only from Initial or Disconnected. Repeated or late connects in other
     * states leave the state as it is.
     */
    private fun reduce(current: ReaderState, action: Action.Connect): ReaderState {
        return when (current) {
            is ReaderState.Initial,
            is ReaderState.Disconnected -> DatecsReader.State.AttachedToTransport

            else -> current
        }
    }

    /**
     * Only Connecting and UpdateReconnecting move to Unknown, which is the one state where GetInfo
     * is sent. A ready signal in any other state is ignored.
     */
    private fun reduce(current: ReaderState, action: Action.TransportReady): ReaderState {
        return when (current) {
            is ReaderState.Connecting,
            is DatecsReader.State.UpdateReconnecting -> DatecsReader.State.Unknown

            else -> current
        }
    }

    /**
     * A transport drop during Rebooting moves on to UpdateApplying rather than Disconnected. From
     * AttachedToTransport it moves to Connecting. Validation and signature states are rebuilt with
     * the same fields and a final true flag, so the transaction data survives. TransactionApproved
     * becomes TransactionCompletedDetachedFromReader. Every other state becomes Disconnected.
     */
    private fun reduce(current: ReaderState, action: Action.TransportDisconnected): ReaderState {
        return when (current) {
            is UpdateReaderStates.Rebooting -> DatecsReader.State.UpdateApplying(current.info, current.stats, current.configuration)
            is DatecsReader.State.AttachedToTransport ->
                DatecsReader.State.Connecting
            is DatecsReader.State.TransactionValidating ->
                DatecsReader.State.TransactionValidating(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.response, true)
            is DatecsReader.State.TransactionValidated ->
                DatecsReader.State.TransactionValidated(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.payload, true)
            is DatecsReader.State.SignatureCollected ->
                DatecsReader.State.SignatureCollected(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.merchantInfo, current.payload, current.signature, true)
            is DatecsReader.State.TransactionApproved ->
                DatecsReader.State.TransactionCompletedDetachedFromReader(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.payload)
            else -> DatecsReader.State.Disconnected
        }
    }

    /**
     * Repeated disconnects do nothing. Disconnected and Disconnecting are kept, and every other
     * state moves to Disconnecting.
     */
    private fun reduce(current: ReaderState, action: Action.Disconnect): ReaderState {
        return when (current) {
            is ReaderState.Disconnected,
            is ReaderState.Disconnecting -> current
            else -> {
                DatecsReader.State.Disconnecting
            }
        }
    }

    /**
     * A request is sent from inside the reducer, but only when the current state owns that command
     * kind. GetInfo needs Unknown, and each batch command needs its own batch state. Otherwise the
     * command is dropped and logged. The state is always returned unchanged.
     */
    private fun reduce(current: ReaderState, action: Action.Request): ReaderState {
        when (action.command) {
            is ManagerReaderCommand.GetInfo -> if (current is ReaderState.Unknown) doSend(action.command) else
                    logger.d("Command: ${action.command} was dropped. Condition is not met.")
            is ReaderConfigurator.Command.BatchCommand -> if (current is DatecsReader.State.ConfigurationBatch) doSend(action.command) else
                    logger.d("Command: ${action.command} was dropped. Condition is not met.")
            is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> if (current is DatecsReader.State.FetchUpdateDescriptorsBatch) doSend(action.command) else
                    logger.d("Command: ${action.command} was dropped. Condition is not met.")
            is DatecsDescriptorsFetcherCommands.RunCommand -> if (current is DatecsReader.State.FetchDescriptorsBatch) doSend(action.command) else
                    logger.d("Command: ${action.command} was dropped. Condition is not met.")
        }
        return current
    }

    /**
     * A command timeout disconnects from any state except Disconnected and Rebooting, which are
     * kept as they are.
     */
    private fun reduce(
            current: ReaderState,
            action: Action.CommandTimeout
    ): ReaderState {
        return when (current) {
            is ReaderState.Disconnected,
            is UpdateReaderStates.Rebooting -> current
            else -> DatecsReader.State.Disconnecting

        }
    }

    /**
     * Handled the same way as CommandTimeout: Disconnected and Rebooting are kept, and every other
     * state starts disconnecting.
     */
    private fun reduce(
            current: ReaderState,
            action: Action.CommandNotSent
    ): ReaderState {
        return when (current) {
            is ReaderState.Disconnected,
            is UpdateReaderStates.Rebooting -> current
            else -> DatecsReader.State.Disconnecting
        }
    }

    /**
     * Configuration starts only from NotConfigured, and its first step is EnableBarcodeScanner.
     * That state carries the reader info and the action's message and context. In any other state
     * the action is ignored.
     */
    private fun reduce(
            current: ReaderState,
            action: Action.ConfigurationStart
    ): ReaderState {
        return when (current) {
            is DatecsReader.State.NotConfigured -> {
                DatecsReader.State.EnableBarcodeScanner(current.info, action.message, action.context)
            }
            else -> current
        }
    }
}
