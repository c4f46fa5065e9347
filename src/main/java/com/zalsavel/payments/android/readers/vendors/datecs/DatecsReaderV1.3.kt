package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

/**
 * Reducer for the Datecs reader: it maps the current state and an action to the next state. The
 * only side effects are logging and sending commands from the request reducer.
 */
class DatecsReaderV1 : DatecsReader {
    private val logger = Log.getLogger("DatecsReader")

    /**
     * This when is used as an expression and has no else branch, so the compiler rejects it unless
     * every Action subtype is listed. Each branch relies on the smart cast to pick the overload
     * for that action type.
     */
    internal fun reduce(current: ReaderState, action: Action): ReaderState =
        when (action) {
            is Action.Response -> reduce(current, action)
            is Action.Request -> reduce(current, action)
            is Action.Connect -> reduce(current, action)
            is Action.TransportReady -> reduce(current, action)
            is Action.CommandTimeout -> reduce(current, action)
            is Action.CommandNotSent -> reduce(current, action)
            is Action.TransportDisconnected -> reduce(current, action)
            is Action.InvalidTransport -> reduce(current, action)
            is Action.Disconnect -> reduce(current, action)
            is Action.ConfigurationStart -> reduce(current, action)
            is Action.ConfigurationBatch -> reduce(current, action)
            is Action.ConfigurationBatchResult -> reduce(current, action)
            is Action.FinishConfigurationCommand -> reduce(current, action)
            is Action.ConfigurationFailed -> reduce(current, action)
            is Action.ConfigurationDone -> reduce(current, action)
            is Action.SetNotConfiguredState -> reduce(current, action)
            is Action.UpdateDescriptorsBatch -> reduce(current, action)
            is Action.UpdateDescriptorsDone -> reduce(current, action)
            is Action.UpdateDescriptorsFailed -> reduce(current, action)
            is Action.StartTransaction -> reduce(current, action)
            is Action.TransactionApproved -> reduce(current, action)
            is Action.DescriptorFetcherBatch -> reduce(current, action)
            is Action.DescriptorFetcherFailed -> reduce(current, action)
            is Action.SetHasDescriptors -> reduce(current, action)
            is Action.RequestGratuity -> reduce(current, action)
            is Action.FailGratuity -> reduce(current, action)
            is Action.SetGratuityValue -> reduce(current, action)
            is Action.ShowGratuityErrorMessage -> reduce(current, action)
            is Action.FailInstallment -> reduce(current, action)
            is Action.WaitForInstallment -> reduce(current, action)
            is Action.SelectInstallment -> reduce(current, action)
            is Action.SetFinalAmount -> reduce(current, action)
            is Action.InitTransaction -> reduce(current, action)
            is Action.RequestAuth -> reduce(current, action)
            is Action.RequestValidation -> reduce(current, action)
            is Action.InitTransactionFailed -> reduce(current, action)
            is Action.TransactionAuthorizerFailed -> reduce(current, action)
            is Action.TransactionAuthorizerBatch -> reduce(current, action)
            is Action.TransactionAuthorizerBatchDone -> reduce(current, action)
            is Action.TransactionAuthorizerRunCommand -> reduce(current, action)
            is Action.GetCardStatus -> reduce(current, action)
            is Action.ShowRemoveCardMessage -> reduce(current, action)
            is Action.SetTransactionValidated -> reduce(current, action)
            is Action.TransactionValidationRestart -> reduce(current, action)
            is Action.SetValidationFailed -> reduce(current, action)
            is Action.TransactionRequireSignature -> reduce(current, action)
            is Action.TransactionSignatureCollected -> reduce(current, action)
            is Action.TransactionSignatureFailed -> reduce(current, action)
            is Action.RemoveCard -> reduce(current, action)
            is Action.ShowApprovedMessage -> reduce(current, action)
            is Action.SetApprovedMessageShown -> reduce(current, action)
            is Action.ShowPaymentCanceledMessage -> reduce(current, action)
            is Action.ShowThankYouMessage -> reduce(current, action)
            is Action.CompleteTransaction -> reduce(current, action)
            is Action.CancelTransaction -> reduce(current, action)
            is Action.SetReady -> reduce(current, action)
            is Action.SetWaitingForAmount -> reduce(current, action)
            is Action.StopTransaction -> reduce(current, action)
            is Action.SetUpdating -> reduce(current, action)
            is Action.UpdateSetInProgress -> reduce(current, action)
            is Action.UpdateRunCommand -> reduce(current, action)
            is Action.UpdateSetFailed -> reduce(current, action)
            is Action.UpdateSetBatch -> reduce(current, action)
            is Action.UpdateSetRebooting -> reduce(current, action)
            is Action.UpdateRestart -> reduce(current, action)
            is Action.UpdateReconnect -> reduce(current, action)
            is Action.UpdateRebootTimeout -> reduce(current, action)
            is Action.UpdateTransaction -> reduce(current, action)
        }

    /**
     * Batch and fetcher states are matched before the command code is looked at, so while one of
     * them is active every response goes to its handler, even an invalid one or one with an
     * unknown code. Branch order matters: the first matching state wins.
     */
    private fun reduce(current: ReaderState, action: Action.Response) =
        when (current) {
            is DatecsReader.State.ConfigurationBatch ->
                onConfigurationResponse(current, action.request, action.response)
            is DatecsReader.State.FetchUpdateDescriptorsBatch ->
                onFetchUpdateDescriptorsResponse(current, action.request, action.response)
            is DatecsDescriptorsFetcherStates ->
                onFetchDescriptorsResponse(current, action.request, action.response)
            is DatecsReader.State.TransactionAuthBatch ->
                onOnlineAuthResponse(current, action.request, action.response)
            is DatecsReader.State.TransactionAuthBatchStandby ->
                onOnlineAuthResponse(current, action.request, action.response)
            is DatecsReader.State.TransactionAuthBatchWaiting ->
                onOnlineAuthResponse(current, action.request, action.response)
            is DatecsReader.State.UpdateBatching ->
                onUpdateBatchResponse(current, action.request, action.response)
            else -> when {
                // Outside the batch states, a response that fails validation tears the link down
                // instead of being ignored.
                !action.response.isValid -> {
                    logger.d("Not valid command received: ${action.response}")
                    DatecsReader.State.Disconnecting
                }
                // Dispatch on the command code reported by the reader
                else -> when (action.response.command) {
                    257 -> onDeviceInfo(current, action.response)
                    258 -> onCardStatus(current, action.response)
                    1025 -> onInitTransaction(current, action.response)
                    1027 -> onTransactionCanceled(current, action.response)
                    1029 -> onCaptureGratuity(current, action.response)
                    1153 -> onOnlineAuthRequired(current, action.response)
                    1154 -> onTransactionCompleted(current, action.response)
                    1155 -> onOnlinePinCompleted(current, action.response)
                    1178 -> onPinEntranceStarted(current, action.response)
                    1180 -> onPinEntranceCanceled(current, action.response)
                    1183 -> onPinDigitEntered(current, action.response)
                    1281 -> onDisplayText(current, action.response)
                    // Inserted, swiped and contactless reads share one handler and differ only in
                    // the presence kind passed.
                    33171 -> onCardPresented(current, CardPresenceState.CardInserted)
                    33172 -> onCardRemoved(current, action.response)
                    33173 -> onCardPresented(current, CardPresenceState.CardSwiped)
                    33174 -> onCardPresented(current, CardPresenceState.CtlsCardRead)
                    33182 -> onDeviceCvmRequired(current, action.response)
                    33185 -> onTryOtherCard(current, action.response)
                    33186 -> onTryOtherInterface(current, action.response)
                    // The two charge codes differ only in the boolean: true for the first code,
                    // false for the second.
                    33431 -> onChargeStateChanged(current, true)
                    33432 -> onChargeStateChanged(current, false)

                    else -> current.also { logger.d("Unknown command: ${action.response}") }
                }
            }
        }

    /**
     * Connect is accepted only from Initial or Disconnected. A repeated Connect while a link is
     * being set up leaves the state unchanged.
     */
    private fun reduce(current: ReaderState, action: Action.Connect) =
        when (current) {
            is ReaderState.Initial,
            is ReaderState.Disconnected ->
                DatecsReader.State.AttachedToTransport

            else -> current
        }

    /**
     * Moving to Unknown lets the following GetInfo request through. After an update reboot,
     * UpdateReconnecting takes the same path, so the reader is queried again.
     */
    private fun reduce(current: ReaderState, action: Action.TransportReady) =
        when {
            current is ReaderState.Connecting || current is DatecsReader.State.UpdateReconnecting ->
                DatecsReader.State.Unknown

            else -> current
        }

    /**
     * Losing the transport does not always mean Disconnected. During a firmware reboot the drop is
     * expected and the update moves on to applying. The validating, validated and
     * signature-collected states are rebuilt with all their data and the final argument set to
     * true, so the transaction survives the lost link. An approved transaction becomes
     * completed-detached, keeping its payload.
     */
    private fun reduce(current: ReaderState, action: Action.TransportDisconnected) =
        when (current) {
            is UpdateReaderStates.Rebooting ->
                DatecsReader.State.UpdateApplying(current.info, current.stats, current.configuration)
            is DatecsReader.State.AttachedToTransport ->
                DatecsReader.State.Connecting
            is DatecsReader.State.TransactionValidating ->
                DatecsReader.State.TransactionValidating(
                    current.info,
                    current.stats, current.configuration,
                    current.transaction, current.transactionConfig,
                    current.response, true
                )
            is DatecsReader.State.TransactionValidated ->
                DatecsReader.State.TransactionValidated(
                    current.info,
                    current.stats, current.configuration,
                    current.transaction, current.transactionConfig,
                    current.payload, true
                )
            is DatecsReader.State.SignatureCollected ->
                DatecsReader.State.SignatureCollected(
                    current.info,
                    current.stats, current.configuration,
                    current.transaction, current.transactionConfig,
                    current.merchantInfo, current.payload, current.signature, true
                )
            is DatecsReader.State.TransactionApproved ->
                DatecsReader.State.TransactionCompletedDetachedFromReader(
                    current.info,
                    current.stats, current.configuration,
                    current.transaction, current.transactionConfig,
                    current.payload
                )
            else -> DatecsReader.State.Disconnected
        }

    /**
     * Disconnecting or already disconnected readers keep their state, so repeated Disconnect
     * actions are harmless.
     */
    private fun reduce(current: ReaderState, action: Action.Disconnect) =
        when (current) {
            is ReaderState.Disconnected,
            is ReaderState.Disconnecting -> current

            else -> DatecsReader.State.Disconnecting
        }

    /**
     * A request never changes the state; it only decides whether the command is sent. Each command
     * is sent only in the single state that expects it. Otherwise it is logged and dropped, and
     * return@also leaves just the lambda, so the current state is still returned. Command types
     * not listed here fall through without being sent or logged.
     */
    private fun reduce(current: ReaderState, action: Action.Request) =
        current.also {
            val command = action.command
            when (command) {
                is ManagerReaderCommand.GetInfo -> {
                    // Unknown is entered only on TransportReady, so device info is queried once
                    // per fresh or re-established link.
                    if (current !is ReaderState.Unknown)
                        return@also logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")

                    doSend(action.command)
                }
                is ReaderConfigurator.Command.BatchCommand -> {
                    if (current !is DatecsReader.State.ConfigurationBatch)
                        return@also logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")

                    doSend(action.command)
                }
                is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> {
                    if (current !is DatecsReader.State.FetchUpdateDescriptorsBatch)
                        return@also logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")

                    doSend(action.command)
                }
                is DatecsDescriptorsFetcherCommands.RunCommand -> {
                    if (current !is DatecsReader.State.FetchDescriptorsBatch)
                        return@also logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")

                    doSend(action.command)
                }
            }
        }

    /**
     * A timed-out command ends the session. While rebooting for an update the reader is expected
     * to be silent, so the state is kept, as it is when already disconnected.
     */
    private fun reduce(current: ReaderState, action: Action.CommandTimeout) =
        when (current) {
            is ReaderState.Disconnected,
            is UpdateReaderStates.Rebooting -> current

            else -> DatecsReader.State.Disconnecting
        }

    /**
     * Same rule as a timeout: an unsent command ends the session unless the link is already gone
     * or the reader is rebooting.
     */
    private fun reduce(current: ReaderState, action: Action.CommandNotSent) =
        when (current) {
            is ReaderState.Disconnected,
            is UpdateReaderStates.Rebooting -> current

            else -> DatecsReader.State.Disconnecting
        }

    /**
     * Configuration can only begin from NotConfigured. The message and context come from the
     * action, not from the current state.
     */
    private fun reduce(current: ReaderState, action: Action.ConfigurationStart) =
        when (current) {
            is DatecsReader.State.NotConfigured ->
                DatecsReader.State.ConfigurationStarting(
                    current.info,
                    action.message,
                    action.context
                )

            else -> current
        }

    /**
     * A batch can start right after ConfigurationStarted or after the result of the previous
     * batch, which allows several batches in a row. Each batch starts with an empty list in the
     * fourth argument.
     */
    private fun reduce(current: ReaderState, action: Action.ConfigurationBatch) =
        when (current) {
            is DatecsReader.State.ConfigurationStarted ->
                DatecsReader.State.ConfigurationBatch(
                    current.info,
                    current.configurationContext,
                    action.commands,
                    emptyList(),
                    action.context
                )

            is DatecsReader.State.ConfigurationResult ->
                DatecsReader.State.ConfigurationBatch(
                    current.info,
                    current.configurationContext,
                    action.commands,
                    emptyList(),
                    action.context
                )
            else -> current
        }

    /**
     * Unlike most reducers here, a batch result arriving with no batch in progress is not simply
     * ignored; it is handed to throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.ConfigurationBatchResult) =
        when (current) {
            is DatecsReader.State.ConfigurationBatch ->
                DatecsReader.State.ConfigurationResult(
                    current.info,
                    current.configurationContext,
                    action.result,
                    action.context
                )

            else -> throwIfConnected(current, action)
        }

    /**
     * Only a configuration result can finish the configuration exchange. The named commands,
     * software-update flag and PIN bypass support are carried into the next state.
     */
    private fun reduce(current: ReaderState, action: Action.FinishConfigurationCommand) =
        when (current) {
            is DatecsReader.State.ConfigurationResult ->
                DatecsReader.State.ConfigurationCommunicationFinished(
                    current.info,
                    action.namedCommands,
                    action.softwareUpdate,
                    action.pinByPassSupport
                )
            else -> current
        }

    /**
     * A failure from any of these four configuration states keeps only the device info; the
     * configuration context is not carried into ConfigurationFailing. In other states the failure
     * is ignored.
     */
    private fun reduce(current: ReaderState, action: Action.ConfigurationFailed) =
        when (current) {
            is DatecsReader.State.ConfigurationStarted ->
                DatecsReader.State.ConfigurationFailing(
                    current.info,
                    action.error,
                    action.message
                )
            is DatecsReader.State.ConfigurationBatch ->
                DatecsReader.State.ConfigurationFailing(
                    current.info,
                    action.error,
                    action.message
                )
            is DatecsReader.State.ConfigurationCommunicationFinished ->
                DatecsReader.State.ConfigurationFailing(
                    current.info,
                    action.error,
                    action.message
                )
            is DatecsReader.State.ConfigurationResult ->
                DatecsReader.State.ConfigurationFailing(
                    current.info,
                    action.error,
                    action.message
                )

            else -> current
        }

    /**
     * Configuration can complete straight from ConfigurationStarted, skipping batches, or after
     * the batch exchange finished. Either way the next step is fetching update descriptors with
     * the final configuration.
     */
    private fun reduce(current: ReaderState, action: Action.ConfigurationDone) =
        when (current) {
            is DatecsReader.State.ConfigurationCommunicationFinished ->
                DatecsReader.State.FetchUpdateDescriptors(
                    current.info,
                    action.configuration
                )
            is DatecsReader.State.ConfigurationStarted ->
                DatecsReader.State.FetchUpdateDescriptors(
                    current.info,
                    action.configuration
                )

            else -> current
        }

}
