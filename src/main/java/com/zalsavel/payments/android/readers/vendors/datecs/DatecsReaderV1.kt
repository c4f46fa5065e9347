package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentManager
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.PaymentCanceledMessageCommand
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.ThankYouMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionAuthorizerReaderCommand
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderCommands
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorReaderCommand
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.payment.TransactionValidatorStateReaderCommand
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher
import java.util.UUID

/**
 * Created once, on first access, with the "DatecsReaderV1" tag.
 */
val Log.Companion.datecsReaderV1 by lazy { Log.get("DatecsReaderV1") }

/**
 * Datecs reader that turns every incoming ReaderCommand and transport event into an Action and
 * reduces it against the current ReaderState. Actions come from three sources: command(), the
 * transport observer, and post() on the events loop.
 */
internal class DatecsReaderV1(
    private val peripheral: Peripheral,
    private val name: String,
    private val loop: EventsLoop = EventsLoop.readers,
    private val transport: ReaderV1Transport = ReaderV1TransportImpl(peripheral.address),
    initialState: DatecsReader.State = DatecsReader.State.Initial

) : DatecsReader {
    /**
     * Names both the rejected action and the state it arrived in, so a failure shows which
     * transition was attempted.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * The logger is keyed by the peripheral address, so log lines from different readers stay
     * apart.
     */
    private val logger = Log.datecsReaderV1.get(peripheral.address)

    /**
     * The state starts at initialState, which defaults to DatecsReader.State.Initial. mutate is
     * handed to the state when it is created.
     */
    private val _state = MutableState.create<ReaderState>(initialState, ::mutate)

    /**
     * Callers get a read-only view. In this class the state changes only through _state.update
     * inside action().
     */
    override val state: com.zalsavel.android.commons.state.State<ReaderState> = _state

    /**
     * Every branch returns the result of action(). Commands with no dedicated case fall to the
     * else branch, which wraps them in Action.Request and inverts that result.
     */
    override fun command(command: ReaderCommand): Boolean {
        logger.d("Command: ${command::class.java.simpleName}")
        // Kotlin's when takes the first branch whose type matches. Reordering only matters if a
        // command matches more than one of these types.
        return when (command) {
            is ManagerReaderCommand.Connect -> action(Action.Connect)
            is ManagerReaderCommand.Disconnect -> action(Action.Disconnect)

            is ReaderConfigurator.Command.SetNotConfigured -> action(Action.SetNotConfiguredState)
            is ReaderConfigurator.Command.Start -> action(Action.ConfigurationStart(command.message, command.context))
            is ReaderConfigurator.Command.Batch -> action(Action.ConfigurationBatch(command.commands, command.context))
            is ReaderConfigurator.Command.BatchResult -> action(Action.ConfigurationBatchResult(command.results, command.context))
            is ReaderConfigurator.Command.FinishCommunication -> action(
                    Action.FinishConfigurationCommand(
                            command.namedCommands,
                            command.softwareUpdate,
                            command.pinByPassSupport
                    )
            )
            is ReaderConfigurator.Command.SetDone -> action(Action.ConfigurationDone(command.configuration))
            is ReaderConfigurator.Command.SetFailed -> action(Action.ConfigurationFailed(command.error, command.message))

            is DatecsUpdateDescriptorsFetcher.Command.Batch -> action(
                    Action.UpdateDescriptorsBatch(command.context, command.commands)
            )
            is DatecsUpdateDescriptorsFetcher.Command.Done -> action(Action.UpdateDescriptorsDone(command.status))
            is DatecsUpdateDescriptorsFetcher.Command.Failed -> action(
                    Action.UpdateDescriptorsFailed(command.error, command.message)
            )

            is TransactionReaderCommands.Start -> action(Action.StartTransaction(command.transaction))
            is TransactionReaderCommands.Approved -> action(Action.TransactionApproved(command.id, command.payload))

            is DatecsDescriptorsFetcherCommands.SetBatch -> action(Action.DescriptorFetcherBatch(command.commands))
            is DatecsDescriptorsFetcherCommands.SetHasDescriptors -> action(Action.SetHasDescriptors(command.descriptors))
            is DatecsDescriptorsFetcherCommands.Failed -> action(Action.DescriptorFetcherFailed(command.reason))

            is GratuityManager.Command.RequestGratuity -> action(
                    Action.RequestGratuity(command.transaction, command.requestType, command.command)
            )
            is GratuityManager.Command.SetGratuityValue -> action(Action.SetGratuityValue(command.transaction))
            is GratuityManager.Command.ShowErrorMessage -> action(
                    Action.ShowGratuityErrorMessage(
                            command.transactionId,
                            command.message,
                            command.error
                    )
            )
            is GratuityManager.Command.Failed -> action(Action.FailGratuity(command.transactionId, command.reason))

            is InstallmentManager.Command.WaitForInstallment -> action(
                    Action.WaitForInstallment(command.id, command.options, command.message)
            )
            is InstallmentManager.Command.SelectInstallment -> action(
                    Action.SelectInstallment(command.id, command.option)
            )
            is InstallmentManager.Command.SetFinalAmount -> action(Action.SetFinalAmount(command.transaction))
            is InstallmentManager.Command.Failed -> action(Action.FailInstallment(command.transactionId, command.reason))

            is DatecsTransactionsInitializer.Command.RunCommand -> action(
                    Action.InitTransaction(command.command, command.context)
            )
            is DatecsTransactionsInitializer.Command.RequestAuth -> action(
                    Action.RequestAuth(command.transactionId, command.config, command.response)
            )
            is DatecsTransactionsInitializer.Command.RequestValidation -> action(
                    Action.RequestValidation(command.transactionId, command.config, command.response)
            )
            is DatecsTransactionsInitializer.Command.Failed -> action(Action.InitTransactionFailed(command.reason))

            is TransactionAuthorizerReaderCommand.Failed -> action(Action.TransactionAuthorizerFailed(command.id, command.reason))
            is TransactionAuthorizerReaderCommand.Batch -> action(
                    Action.TransactionAuthorizerBatch(command.id, command.commands, command.transactionConfig)
            )
            is TransactionAuthorizerReaderCommand.BatchDone -> action(Action.TransactionAuthorizerBatchDone(command.id))
            is TransactionAuthorizerReaderCommand.RunCommand -> action(
                    Action.TransactionAuthorizerRunCommand(command.id, command.command)
            )

            is TransactionValidatorStateReaderCommand.SetValidated -> action(
                    Action.SetTransactionValidated(command.id, command.payload)
            )
            is TransactionValidatorStateReaderCommand.Failed -> action(
                    Action.SetValidationFailed(command.id, command.reason)
            )
            is TransactionValidatorStateReaderCommand.Restart -> action(
                    Action.TransactionValidationRestart(command.transaction, command.failureReason)
            )

            is RemoveCardCommand.GetCardStatus -> action(Action.GetCardStatus(command.transactionId))
            is RemoveCardCommand.ShowRemoveCardMessage -> action(Action.ShowRemoveCardMessage(command))
            is RemoveCardCommand.SetCardIsRemoved -> action(Action.RemoveCard(command.transactionId))

            is TransactionReaderCommands.RequireSignature -> action(
                    Action.TransactionRequireSignature(command.id, command.message, command.merchantInfo, command.payload)
            )
            is TransactionReaderCommands.SignatureCollected -> action(
                    Action.TransactionSignatureCollected(command.id, command.signature)
            )
            is TransactionSignatureCollectorReaderCommand.Failed -> action(
                    Action.TransactionSignatureFailed(command.transactionId, command.reason)
            )
            is TransactionApprovedMessageCommand.ShowApprovedMessage -> action(
                    Action.ShowApprovedMessage(command.transactionId, command.message)
            )
            is TransactionApprovedMessageCommand.SetApprovedMessageShown -> action(
                    Action.SetApprovedMessageShown(command.transactionId)
            )
            is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage -> action(
                    Action.ShowPaymentCanceledMessage(command.transactionId, command.message)
            )
            is ThankYouMessageCommand.ShowThankYouMessage -> action(
                    Action.ShowThankYouMessage(command.transactionId, command.message)
            )
            is TransactionReaderCommands.Complete -> action(Action.CompleteTransaction(command.id))
            is TransactionReaderCommands.Cancel -> action(Action.CancelTransaction(command.id, command.reason))

            is ManagerReaderCommand.SetReadyState -> action(Action.SetReady(command.message))
            is ManagerReaderCommand.SetWaitingAmount -> action(Action.SetWaitingForAmount(command.message))
            is ManagerReaderCommand.StopTransaction -> action(Action.StopTransaction)
            is ManagerReaderCommand.SetUpdating -> action(Action.SetUpdating(command.message))

            is DatecsSoftwareUpdater.Command.SetFailed -> action(Action.UpdateSetFailed(command.error))
            is DatecsSoftwareUpdater.Command.SetBatch -> action(Action.UpdateSetBatch)
            is DatecsSoftwareUpdater.Command.SetInProgress -> action(
                    Action.UpdateSetInProgress(command.commands, command.context)
            )
            is DatecsSoftwareUpdater.Command.RunCommand -> action(Action.UpdateRunCommand(command.command))
            is DatecsSoftwareUpdater.Command.SetRebooting -> action(Action.UpdateSetRebooting(command.command))
            is DatecsSoftwareUpdater.Command.Restart -> action(Action.UpdateRestart)
            is DatecsSoftwareUpdater.Command.Reconnect -> action(Action.UpdateReconnect)
            is DatecsSoftwareUpdater.Command.RebootTimeout -> action(Action.UpdateRebootTimeout)

            is TransactionPaymentMessagesManager.Command.ContinueTransaction -> action(
                    Action.UpdateTransaction(command.transaction)
            )

            else -> !action(Action.Request(command))
        }
    }

    private val sequence = SequenceNumberImpl()

    /**
     * Maps each transport state to exactly one action. A Received state carries both the command
     * that was sent and its response, so reduce can match the response to its request.
     */
    private val transportObserver = object : StateObserver<ReaderV1Transport.State> {
        override fun onNext(transportState: ReaderV1Transport.State) {
            logger.d("New transport state: ${transportState::class.java.simpleName}")
            when (transportState) {
                is ReaderV1Transport.State.Ready -> action(Action.TransportReady)
                is ReaderV1Transport.State.Disconnected -> action(Action.TransportDisconnected)
                is ReaderV1Transport.State.Timeout -> action(Action.CommandTimeout)
                is ReaderV1Transport.State.Received -> action(Action.Response(transportState.command, transportState.response))
                is ReaderV1Transport.State.Invalid -> action(Action.InvalidTransport)
                is ReaderV1Transport.State.NotSent -> action(Action.CommandNotSent)
                else -> Unit
            }
        }
    }

    /**
     * Every state change goes through here. reduce maps the current state and the action to the
     * next state. Both the transition and the action are logged inside the update, so each log
     * line pairs a state with the exact action that changed it.
     */
    private fun action(action: Action): Boolean = _state.update { current ->
        val next = reduce(current, action)
        logger.d("State: $current -> $next. Action: $action")
        next
    }

    // Runs the action later on the reader's events loop
    private fun post(action: Action) {
        // Queued on the reader's events loop instead of being reduced inside the caller's current
        // call.
        loop.post { this.action(action) }
    }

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
                current.onOnlineAuthResponse(action.request, action.response)
            is DatecsReader.State.TransactionAuthBatchStandby ->
                current.onOnlineAuthResponse(action.request, action.response)
            is DatecsReader.State.TransactionAuthBatchWaiting ->
                current.onOnlineAuthResponse(action.request, action.response)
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
                    258 -> current.onCardStatus(action.response)
                    1025 -> onInitTransaction(current, action.response)
                    1027 -> onTransactionCanceled(current, action.response)
                    1029 -> current.onCaptureGratuity(action.response)
                    1153 -> current.onOnlineAuthRequired(action.response)
                    1154 -> current.onTransactionCompleted(action.response)
                    1155 -> current.onOnlinePinCompleted(action.response)
                    1178 -> onPinEntranceStarted(current, action.response)
                    1180 -> onPinEntranceCanceled(current, action.response)
                    1183 -> onPinDigitEntered(current, action.response)
                    1281 -> onDisplayText(current, action.response)
                    // Inserted, swiped and contactless reads share one handler and differ only in
                    // the presence kind passed.
                    33171 -> current.onCardPresented(CardPresenceState.CardInserted)
                    33172 -> current.onCardRemoved(action.response)
                    33173 -> current.onCardPresented(CardPresenceState.CardSwiped)
                    33174 -> current.onCardPresented(CardPresenceState.CtlsCardRead)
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

            else -> current.throwIfConnected(action)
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

    /**
     * Only a failed configuration can be reset to NotConfigured; the reader info is carried over.
     */
    private fun reduce(current: ReaderState, action: Action.SetNotConfiguredState): ReaderState =
        when (current) {
            is DatecsReader.State.ConfigurationFailed -> DatecsReader.State.NotConfigured(current.info)
            else -> current.throwIfConnected(action)
        }

    /**
     * Any state, including one mid-transaction, is replaced by Invalid once the transport is
     * reported invalid.
     */
    private fun reduce(current: ReaderState, @Suppress("UNUSED_PARAMETER") action: Action.InvalidTransport): ReaderState =
        DatecsReader.State.Invalid

    /**
     * The batch begins with an empty results list. It also carries the action's context alongside
     * the commands.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsBatch): ReaderState =
        when (current) {
            is DatecsReader.State.FetchUpdateDescriptors ->
                DatecsReader.State.FetchUpdateDescriptorsBatch(
                    current.info,
                    current.configuration,
                    action.commands,
                    emptyList(),
                    action.context
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * Completion is accepted from both the single and the batched descriptor fetch. The reader
     * stats are rebuilt from the reported status alone.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsDone): ReaderState =
        when (current) {
            is DatecsReader.State.FetchUpdateDescriptors ->
                DatecsReader.State.FetchingBatteryStats(
                    current.info,
                    current.configuration,
                    CardReaderStats.create(updateStatus = action.status)
                )
            is DatecsReader.State.FetchUpdateDescriptorsBatch ->
                DatecsReader.State.FetchingBatteryStats(
                    current.info,
                    current.configuration,
                    CardReaderStats.create(updateStatus = action.status)
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * A failure from either fetch variant moves to ConfigurationFailing with the action's error
     * and message.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsFailed): ReaderState =
        when (current) {
            is DatecsReader.State.FetchUpdateDescriptors ->
                DatecsReader.State.ConfigurationFailing(current.info, action.error, action.message)
            is DatecsReader.State.FetchUpdateDescriptorsBatch ->
                DatecsReader.State.ConfigurationFailing(current.info, action.error, action.message)
            else -> current.throwIfConnected(action)
        }

    /**
     * Any idle or update-related state can be preempted by a new transaction. The one exception is
     * UpdateBatching, where the running command is kept and the transaction is only recorded
     * alongside it.
     */
    private fun reduce(current: ReaderState, action: Action.StartTransaction): ReaderState =
        when (current) {
            is DatecsReader.State.Ready ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.WaitingForAmount ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.UpdateStarted ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.UpdateFailed ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.UpdateBatch ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.UpdateBatching ->
                DatecsReader.State.UpdateBatching(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.command,
                    action.transaction
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * Descriptor fetching needs the final amount first. The batch starts with no collected
     * results.
     */
    private fun reduce(current: ReaderState, action: Action.DescriptorFetcherBatch): ReaderState =
        when (current) {
            is DatecsReader.State.HasFinalAmount ->
                DatecsReader.State.FetchDescriptorsBatch(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.commands,
                    emptyList()
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * The configuration and transaction from HasFinalAmount are kept. No transaction config exists
     * yet, so the decline carries null for it.
     */
    private fun reduce(current: ReaderState, action: Action.DescriptorFetcherFailed): ReaderState =
        when (current) {
            is DatecsReader.State.HasFinalAmount ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    reason = action.reason
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * If the descriptor fetch was canceled meanwhile, the fetched descriptors are discarded. The
     * decline uses the cancel's reason, not anything from this action.
     */
    private fun reduce(current: ReaderState, action: Action.SetHasDescriptors): ReaderState =
        when (current) {
            is DatecsReader.State.FetchDescriptorsCanceled ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    reason = current.reason
                )
            is DatecsReader.State.FetchDescriptorsBatch ->
                DatecsReader.State.HasDescriptors(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.descriptors
                )
            else -> current.throwIfConnected(action)
        }

    private fun reduce(current: ReaderState, action: Action.RequestGratuity): ReaderState =
        when (current) {
            is TransactionReaderStates ->
                when (current.transaction.id) {
                    // Only a gratuity request for the transaction already in progress is acted on.
                    // A request for another id, or arriving in a non-transaction state, returns
                    // the current state unchanged rather than being handed to throwIfConnected.
                    action.transaction.id -> when (current) {
                        is DatecsReader.State.TransactionStarted ->
                            DatecsReader.State.WaitingForGratuity(
                                current.info,
                                current.stats,
                                current.configuration,
                                action.transaction,
                                action.requestType,
                                action.command.toCroneCommand(sequence.nextValue())
                            )
                        is DatecsReader.State.GratuityErrorMessageShown ->
                            DatecsReader.State.WaitingForGratuity(
                                current.info,
                                current.stats,
                                current.configuration,
                                action.transaction,
                                action.requestType,
                                action.command.toCroneCommand(sequence.nextValue())
                            )
                        is DatecsReader.State.TransactionDeclined -> current
                        is TransactionReaderStates.Failing -> current
                        is TransactionReaderStates.Completed -> current
                        else -> current.throwIfConnected(action)
                    }
                    else -> current
                }
            else -> current
        }

    /**
     * Unlike RequestGratuity, a mismatched transaction id here is not ignored. It falls through to
     * throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.FailGratuity): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionStarted ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        reason = action.reason
                    )
                    else -> current.throwIfConnected(action)
                }
            is DatecsReader.State.GratuityProvided ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        reason = action.reason
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * The new state takes action.transaction rather than current.transaction, so any amount change
     * carried by the action replaces the stored one.
     */
    private fun reduce(current: ReaderState, action: Action.SetGratuityValue): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionStarted ->
                when (current.transaction.id) {
                    action.transaction.id -> DatecsReader.State.HasGratuityValue(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.transaction
                    )
                    else -> current.throwIfConnected(action)
                }
            is DatecsReader.State.GratuityProvided ->
                when (current.transaction.id) {
                    action.transaction.id -> DatecsReader.State.HasGratuityValue(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.transaction
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * The error state keeps the requestType from GratuityProvided together with the action's error
     * and message.
     */
    private fun reduce(current: ReaderState, action: Action.ShowGratuityErrorMessage): ReaderState =
        when (current) {
            is DatecsReader.State.GratuityProvided ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.ShowingGratuityErrorMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.requestType,
                        action.error,
                        action.message
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * Installment handling only follows a gratuity value. A failure declines with a null
     * transaction config.
     */
    private fun reduce(current: ReaderState, action: Action.FailInstallment): ReaderState =
        when (current) {
            is DatecsReader.State.HasGratuityValue ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        reason = action.reason
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * The message state starts with null as its last field; the options and message come from the
     * action.
     */
    private fun reduce(current: ReaderState, action: Action.WaitForInstallment): ReaderState =
        when (current) {
            is DatecsReader.State.HasGratuityValue ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.ShowingWaitingForInstallmentMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.options,
                        action.message,
                        null
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * A selection is accepted only from WaitingForInstallment, not while the waiting message is
     * still being shown.
     */
    private fun reduce(current: ReaderState, action: Action.SelectInstallment): ReaderState =
        when (current) {
            is DatecsReader.State.WaitingForInstallment ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.InstallmentSelected(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.option
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * The final amount can follow either the gratuity step directly or an installment choice. In
     * both cases the transaction from the action replaces the stored one.
     */
    private fun reduce(current: ReaderState, action: Action.SetFinalAmount): ReaderState =
        when (current) {
            is DatecsReader.State.HasGratuityValue ->
                when (current.transaction.id) {
                    action.transaction.id -> DatecsReader.State.HasFinalAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.transaction
                    )
                    else -> current.throwIfConnected(action)
                }
            is DatecsReader.State.InstallmentSelected ->
                when (current.transaction.id) {
                    action.transaction.id -> DatecsReader.State.HasFinalAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.transaction
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * Initialisation needs descriptors. The reader command is numbered here from the shared
     * sequence, and the action's context is stored with it.
     */
    private fun reduce(current: ReaderState, action: Action.InitTransaction): ReaderState =
        when (current) {
            is DatecsReader.State.HasDescriptors ->
                DatecsReader.State.TransactionFetchingCardState(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.descriptors,
                    action.context,
                    action.command.toCroneCommand(sequence.nextValue())
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * Authorization is requested only after the reader confirmed the transaction. The config and
     * response come from the action.
     */
    private fun reduce(current: ReaderState, action: Action.RequestAuth): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionConfirmedByReader ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionAuthRequired(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.config,
                        action.response
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * When the reader itself canceled, the response still goes to validation, with autoValidation
     * false.
     */
    private fun reduce(current: ReaderState, action: Action.RequestValidation): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionCanceledByReader ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.config,
                        action.response,
                        isDetachedFromReader = false
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * Failure is accepted both before initialisation completes and from
     * TransactionInitializationFailed. Either way the decline uses the action's reason and a null
     * transaction config.
     */
    private fun reduce(current: ReaderState, action: Action.InitTransactionFailed): ReaderState =
        when (current) {
            is DatecsReader.State.HasDescriptors ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    reason = action.reason
                )
            is DatecsReader.State.TransactionInitializationFailed ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    reason = action.reason
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * Like the authorizer failure reducer, this ignores a mismatched id or an unexpected state
     * instead of calling throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerBatch): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionAuthCanceled ->
                when (current.transaction.id) {
                    // After an auth cancel, validation runs on the raw data of the cancel event as
                    // a one-element response list. autoValidation is false.
                    action.id -> DatecsReader.State.TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.transactionConfig,
                        response = listOf(current.event.rawData()),
                        isDetachedFromReader = false
                    )
                    else -> current
                }
            is DatecsReader.State.TransactionAuthRequired ->
                when (current.transaction.id) {
                    // A new batch starts with empty results and events.
                    // TransactionAuthorizerRunCommand then moves it into
                    // TransactionAuthBatchWaiting one command at a time.
                    action.id -> DatecsReader.State.TransactionAuthBatch(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.transactionConfig,
                        action.commands,
                        emptyList(),
                        emptyList()
                    )
                    else -> current
                }
            else -> current
        }

    /**
     * A command can be dispatched from a fresh batch or from standby between commands. The
     * commands, results and events gathered so far are carried over unchanged.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand
    ): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionAuthBatch ->
                DatecsReader.State.TransactionAuthBatchWaiting(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.commands,
                    current.results,
                    current.events,
                    action.command
                )
            is DatecsReader.State.TransactionAuthBatchStandby ->
                DatecsReader.State.TransactionAuthBatchWaiting(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.commands,
                    current.results,
                    current.events,
                    action.command
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * Only authorizer states of the same transaction react; a stale id or any other state leaves
     * the state untouched instead of reaching throwIfConnected. If the reader already stopped the
     * transaction, the transaction is declined at once. Otherwise it goes through
     * TransactionCanceling first, so the reader is stopped before a decline is recorded.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerFailed): ReaderState =
        when (current) {
            is TransactionAuthorizerState ->
                when (current.transaction.id) {
                    action.id -> when (current) {
                        is DatecsReader.State.TransactionAuthRequired ->
                            when (current.isTxStopped) {
                                true -> DatecsReader.State.TransactionDeclined(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    current.transaction,
                                    current.transactionConfig,
                                    reason = action.reason
                                )
                                // The true and null passed here match those in the generic cancel
                                // branch below.
                                false -> DatecsReader.State.TransactionCanceling(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    current.transaction,
                                    action.reason,
                                    true,
                                    null
                                )
                            }
                        is DatecsReader.State.TransactionAuthCanceled ->
                            DatecsReader.State.TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.transactionConfig,
                                reason = action.reason
                            )
                        else -> DatecsReader.State.TransactionCanceling(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            action.reason,
                            true,
                            null
                        )
                    }
                    else -> current
                }
            else -> current
        }

    /**
     * A repeated done action, or one arriving during online PIN entry, keeps the current state.
     * This makes it idempotent there rather than passing it to throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerBatchDone): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionAuthBatch ->
                DatecsReader.State.TransactionAuthBatchDone(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig
                )
            is DatecsReader.State.TransactionAuthBatchStandby ->
                DatecsReader.State.TransactionAuthBatchDone(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig
                )
            is DatecsReader.State.OnlinePinEntrance ->
                current
            is DatecsReader.State.TransactionAuthBatchDone ->
                current
            else -> current.throwIfConnected(action)
        }

    /**
     * A card-status request is honoured only after the approved message has been shown for the
     * same transaction. Any other state, or an id mismatch, returns current unchanged.
     */
    private fun reduce(current: ReaderState, action: Action.GetCardStatus): ReaderState = when (current) {
        is DatecsReader.State.ApprovedMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.WaitingCardStatus(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * RemoveCardState.CardStatus is matched as a type, so any state implementing it qualifies. The
     * command is stored so the showing state keeps it.
     */
    private fun reduce(current: ReaderState, action: Action.ShowRemoveCardMessage): ReaderState = when (current) {
        is RemoveCardState.CardStatus -> if (current.transaction.id == action.command.transactionId) {
            DatecsReader.State.ShowingRemoveCardMessage(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload,
                action.command
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * Card removal is accepted from three states: card present, approved message shown, and
     * remove-card message shown. All of them lead to CardIsRemoved for the matching transaction.
     */
    private fun reduce(current: ReaderState, action: Action.RemoveCard): ReaderState = when (current) {
        is DatecsReader.State.CardPresentStatus -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.CardIsRemoved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        } else {
            current
        }
        is DatecsReader.State.ApprovedMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.CardIsRemoved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        } else {
            current
        }
        is DatecsReader.State.RemoveCardMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.CardIsRemoved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * The approved message can only be shown from Approved. The message text comes from the
     * action, and the other fields are copied from current.
     */
    private fun reduce(current: ReaderState, action: Action.ShowApprovedMessage): ReaderState = when (current) {
        is TransactionReaderStates.Approved -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.DisplayApprovedMessage(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload,
                action.message
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * A guarded when is used because two unrelated state types lead to ApprovedMessageShown with
     * the same id check.
     */
    private fun reduce(current: ReaderState, action: Action.SetApprovedMessageShown): ReaderState = when {
        current is DatecsReader.State.ShowingApprovedMessage && current.transaction.id == action.transactionId -> {
            DatecsReader.State.ApprovedMessageShown(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        }
        // Approved can be marked shown directly, without passing through a showing-message state
        // first.
        current is TransactionReaderStates.Approved && current.transaction.id == action.transactionId -> {
            DatecsReader.State.ApprovedMessageShown(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        }
        else -> current
    }

    /**
     * Unlike the neighbouring reducers, this does not compare transaction ids. Any
     * TransactionValidated moves to signature collection with merchantInfo, payload and message
     * taken from the action.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionRequireSignature): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidated -> {
            DatecsReader.State.SignatureCollecting(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.merchantInfo,
                action.payload,
                action.message
            )
        }
        else -> current.throwIfConnected(action)
    }

    /**
     * The signature comes from the action. The rest, including merchantInfo and payload, is copied
     * from the collecting state.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionSignatureCollected): ReaderState = when (current) {
        is DatecsReader.State.SignatureCollecting -> if (current.transaction.id == action.id) {
            DatecsReader.State.SignatureCollected(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.merchantInfo,
                current.payload,
                action.signature,
                false
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * This matches any state implementing TransactionSignatureCollectorState, not one concrete
     * state. A signature failure at any of those steps declines the transaction.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionSignatureFailed): ReaderState = when (current) {
        is TransactionSignatureCollectorState -> if (current.transaction.id == action.id) {
            DatecsReader.State.TransactionDeclined(
                current.info, current.stats, current.configuration, current.transaction,
                current.transactionConfig, action.reason
            )
        } else {
            current
        }
        else -> current
    }

    private fun reduce(current: ReaderState, action: Action.SetValidationFailed): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidating -> if (current.transaction.id == action.id) {
            // isDetachedFromReader picks the failure state. Detached validations fail separately
            // from ones still talking to the reader.
            if (current.isDetachedFromReader) {
                DatecsReader.State.TransactionFailedDetachedFromReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.reason
                )
            } else {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.reason
                )
            }
        } else {
            current
        }
        else -> current
    }

    /**
     * isDetachedFromReader is carried forward. TransactionApproved and then CompleteTransaction
     * depend on it to choose the detached completion path.
     */
    private fun reduce(current: ReaderState, action: Action.SetTransactionValidated): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidating -> if (current.transaction.id == action.id) {
            DatecsReader.State.TransactionValidated(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * Ids match, but the attached branch rebuilds from action.transaction rather than
     * current.transaction. Any other fields the action carries replace the old ones, and
     * transactionConfig is dropped.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionValidationRestart): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidating -> if (current.transaction.id == action.transaction.id) {
            // A detached validation cannot be restarted. It ends with action.failureReason
            // instead.
            if (current.isDetachedFromReader) {
                DatecsReader.State.TransactionFailedDetachedFromReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.failureReason
                )
            } else {
                DatecsReader.State.HasFinalAmount(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            }
        } else {
            current
        }
        else -> current
    }

    /**
     * When showFailureMessage is false, the showing step is skipped and the state goes straight to
     * the shown state. transactionConfig is not carried in either branch.
     */
    private fun reduce(current: ReaderState, action: Action.ShowPaymentCanceledMessage): ReaderState = when (current) {
        is DatecsReader.State.TransactionDeclined -> if (current.transaction.id == action.transactionId) {
            if (current.showFailureMessage) {
                DatecsReader.State.ShowingPaymentCanceledMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason,
                    action.message,
                )
            } else {
                DatecsReader.State.PaymentCanceledMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason
                )
            }
        } else {
            current
        }
        else -> current
    }

    /**
     * A thank-you message is shown only after the card is removed for the same transaction.
     */
    private fun reduce(current: ReaderState, action: Action.ShowThankYouMessage): ReaderState = when (current) {
        is DatecsReader.State.CardIsRemoved -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.ShowingThankYouMessage(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload,
                action.message
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * Approval is accepted from TransactionValidated or SignatureCollected, and the payload is
     * replaced by the action's. An id mismatch is ignored, but any other state falls to
     * throwIfConnected rather than being ignored.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidated -> if (current.transaction.id == action.id) {
            DatecsReader.State.TransactionApproved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        } else {
            current
        }
        is DatecsReader.State.SignatureCollected -> if (current.transaction.id == action.id) {
            DatecsReader.State.TransactionApproved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        } else {
            current
        }
        else -> current.throwIfConnected(action)
    }

    /**
     * Cancel applies only to transaction states whose id matches. Anything else, including a
     * different transaction's state, is returned unchanged.
     */
    private fun reduce(current: ReaderState, action: Action.CancelTransaction): ReaderState = when {
        current !is TransactionReaderStates -> {
            current
        }
        current.transaction.id != action.transactionId -> {
            current
        }
        else -> when (current) {
            is DatecsReader.State.TransactionStarted -> {
                // transactionConfig is null here, and true is passed as the extra trailing
                // argument. The WaitingForInstallment branch below leaves that argument out.
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                // This keeps the same state but rebuilds it with action.reason attached. The
                // cancel is recorded without leaving this step. The same pattern applies to the
                // gratuity-error, fetching-card-state and initializing branches below.
                DatecsReader.State.ShowingWaitingForInstallmentMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.options,
                    current.message,
                    action.reason,
                )
            }
            is DatecsReader.State.WaitingForInstallment -> {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            is DatecsReader.State.WaitingForGratuity -> {
                DatecsReader.State.CancelingGratuityRequest(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    action.reason
                )
            }
            is DatecsReader.State.ShowingGratuityErrorMessage -> {
                DatecsReader.State.ShowingGratuityErrorMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    current.error,
                    current.message,
                    action.reason
                )
            }
            is DatecsReader.State.GratuityErrorMessageShown -> {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is DatecsReader.State.FetchDescriptorsBatch -> {
                DatecsReader.State.FetchDescriptorsCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason
                )
            }
            is DatecsReader.State.HasDescriptors -> {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is DatecsReader.State.TransactionFetchingCardState -> {
                DatecsReader.State.TransactionFetchingCardState(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.descriptors,
                    current.context,
                    current.command,
                    action.reason
                )
            }
            is DatecsReader.State.TransactionInitializing -> {
                DatecsReader.State.TransactionInitializing(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.descriptors,
                    current.context,
                    current.command,
                    action.reason
                )
            }
            is DatecsReader.State.TransactionInitialized -> {
                // Both TransactionInitialized and TransactionMessageFromReader move to
                // TransactionCanceling with false. Neither goes straight to a declined state.
                DatecsReader.State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason,
                    false
                )
            }
            is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason,
                    false
                )
            }
            is DatecsReader.State.PinEntrance -> {
                // This keeps the entered digits, descriptors and context. action.reason is not
                // passed into the canceled-by-app state.
                DatecsReader.State.PinEntranceCanceledByApp(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.descriptors,
                    current.context
                )
            }
            is DatecsReader.State.OnlinePinEntrance -> {
                DatecsReader.State.OnlinePinEntranceCanceledByApp(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.transactionConfig
                )
            }
            is DatecsReader.State.SignatureCollecting -> {
                DatecsReader.State.SignatureCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.merchantInfo,
                    current.payload
                )
            }
            else -> current
        }
    }

    /**
     * SetReady is accepted from Configured or WaitingForAmount.
     */
    private fun reduce(current: ReaderState, action: Action.SetReady): ReaderState = when (current) {
        is DatecsReader.State.Configured -> {
            DatecsReader.State.SwitchingToReady(
                current.info,
                current.stats,
                current.configuration,
                action.message
            )
        }
        is DatecsReader.State.WaitingForAmount -> {
            DatecsReader.State.SwitchingToReady(
                current.info,
                current.stats,
                current.configuration,
                action.message
            )
        }
        is DatecsReader.State.SwitchingToReady,
        is DatecsReader.State.SwitchingToWaitingForAmount -> {
            current
        }
        else -> current.throwIfConnected(action)
    }

    /**
     * SetWaitingForAmount is accepted from Configured or Ready. Both switching states are kept
     * unchanged, as in SetReady.
     */
    private fun reduce(current: ReaderState, action: Action.SetWaitingForAmount): ReaderState = when (current) {
        is DatecsReader.State.Configured -> {
            DatecsReader.State.SwitchingToWaitingForAmount(
                current.info,
                current.stats,
                current.configuration,
                action.message
            )
        }
        is DatecsReader.State.Ready -> {
            DatecsReader.State.SwitchingToWaitingForAmount(
                current.info,
                current.stats,
                current.configuration,
                action.message
            )
        }
        is DatecsReader.State.SwitchingToReady,
        is DatecsReader.State.SwitchingToWaitingForAmount -> {
            current
        }
        else -> current.throwIfConnected(action)
    }

    /**
     * Stopping is accepted only after TransactionCompleted. It leaves the transaction behind and
     * fetches battery stats next.
     */
    private fun reduce(current: ReaderState, action: Action.StopTransaction): ReaderState = when (current) {
        is DatecsReader.State.TransactionCompleted -> DatecsReader.State.FetchingBatteryStats(
            current.info,
            current.configuration,
            current.stats
        )
        else -> current.throwIfConnected(action)
    }

    /**
     * A completion for another transaction id leaves the state unchanged in each accepted branch.
     */
    private fun reduce(current: ReaderState, action: Action.CompleteTransaction): ReaderState = when (current) {
        is DatecsReader.State.ThankYouMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.TransactionCompleted(
                current.info,
                current.stats,
                current.configuration,
                current.transaction
            )
        } else {
            current
        }
        is DatecsReader.State.PaymentCanceledMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.TransactionCompleted(
                current.info,
                current.stats,
                current.configuration,
                current.transaction
            )
        } else {
            current
        }
        is DatecsReader.State.TransactionApproved -> if (current.transaction.id == action.transactionId) {
            if (current.isDetachedFromReader) {
                DatecsReader.State.TransactionCompletedDetachedFromReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload,
                )
            } else {
                // An attached TransactionApproved cannot be completed directly. Only the detached
                // variant finishes here. An attached approval has to reach TransactionCompleted
                // through the thank-you or payment-canceled branches above, so reaching this line
                // throws even when the ids match.
                throw UnsupportedActionError(current, action)
            }
        } else {
            current
        }
        is DatecsReader.State.Disconnecting -> {
            current
        }
        is DatecsReader.State.Disconnected -> {
            current
        }
        else -> current.throwIfConnected(action)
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
                val command = ManagerReaderCommand.GetInfo.toCroneCommand(sequence.nextValue())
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
                            screen = 0x03))
                        .build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.SwitchingToWaitingForAmount -> {
                if (old !is State.SwitchingToWaitingForAmount) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(buildDisplayTextPayload(
                            state.message,
                            screen = 0x03))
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
                        screen = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.ConfigurationFailing -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        screen = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.SignatureCollecting -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        screen = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.WaitingForGratuity -> {
                if (old !is State.WaitingForGratuity) {
                    // This is the only send in this method that passes hasResponse = false: the
                    // reader answers once the customer has entered the gratuity. The prebuilt
                    // command gets no new sequence number.
                    transport.command(ReaderV1Transport.Command.Send(state.command, hasResponse = false))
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
                            screen = 0x03))
                        .build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.ShowingWaitingForInstallmentMessage -> {
                if (old !is State.ShowingWaitingForInstallmentMessage) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(buildDisplayTextPayload(
                            state.message,
                            screen = 0x03))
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
                    val command = state.command.toCroneCommand(sequence.nextValue())
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.PinEntranceCanceledByApp, is State.OnlinePinEntranceCanceledByApp -> {
                // Both PIN-cancel states send the same command id that TransactionCanceling sends.
                // It is sent once on entry, so digit updates inside the state do not resend it.
                if (old !is State.PinEntranceCanceledByApp && old !is State.OnlinePinEntranceCanceledByApp) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.WaitingCardStatus -> {
                if (old !is State.WaitingCardStatus) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.ShowingRemoveCardMessage -> {
                if (old !is State.ShowingRemoveCardMessage) {
                    val command = state.command.toCroneCommand(sequence.nextValue())
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.DisplayApprovedMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        screen = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.ShowingPaymentCanceledMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        screen = 0x03))
                    .build()
                transport.command(ReaderV1Transport.Command.Send(command))
            }
            is State.ShowingThankYouMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(
                        state.message,
                        screen = 0x03))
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
                            screen = 0x03))
                        .build()
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.UpdateBatching -> {
                if (old !is State.UpdateBatching) {
                    val command = state.command.toCroneCommand(sequence.nextValue())
                    transport.command(ReaderV1Transport.Command.Send(command))
                }
            }
            is State.UpdateRebooting -> {
                if (old !is State.UpdateRebooting) {
                    val command = state.command.toCroneCommand(sequence.nextValue())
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

    /**
     * Extends AssertionError, which is an Error and not an Exception, so a catch of Exception will
     * not stop it. It is thrown when a response arrives in a state that has no transition for it.
     */
    private class UnexpectedCommandError(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")

    private fun onDeviceInfo(input: ReaderState, command: CroneCommand): ReaderState {
        var current = input
        /**
         * Any non-zero status makes the reader Invalid, whatever the current state, including
         * FetchingBatteryStats.
         */
        if (command.status != 0) {
            return DatecsReader.State.Invalid
        }
        val deviceInfo = command.toDeviceInfo()
        /**
         * Serial and software are required to build CardReaderInfo. A reply missing either one
         * marks the reader Invalid instead of creating a partial record.
         */
        if (deviceInfo.serial == null || deviceInfo.software == null) {
            return DatecsReader.State.Invalid
        }
        /**
         * Only Unknown builds a fresh reader record. FetchingBatteryStats takes the battery
         * percentage and moves on to card presence. In any other state the device info is ignored.
         */
        if (current is DatecsReader.State.Unknown) {
            // Used only when the reader reports no capabilities: the magnetic stripe is on, while
            // contactless, gratuity, integrated reader and barcode scanner are off.
            val capabilities = deviceInfo.capabilities ?: ReaderCapabilities(
                hasMagstripe = true,
                hasContactless = false,
                hasGratuitySupport = false,
                isIntegratedReader = false,
                hasBarcodeScanner = false
            )
            current = DatecsReader.State.NotConfigured(
                CardReaderInfo(
                    model = ReaderModel.DatecsV1,
                    name = name,
                    color = ReaderColor.Unknown,
                    serial = deviceInfo.serial,
                    capabilities = capabilities,
                    software = deviceInfo.software
                )
            )
        } else if (current is DatecsReader.State.FetchingBatteryStats) {
            current = DatecsReader.State.FetchingCardPresenceStats(
                info = current.info,
                configuration = current.configuration,
                stats = current.stats.copy(batteryState = deviceInfo.batteryState)
            )
        }
        return current
    }

    /**
     * The charging flag is recorded only in Ready and WaitingForAmount. In every other state the
     * event is dropped and the input is returned as is.
     */
    private fun onChargeStateChanged(input: ReaderState, isCharging: Boolean): ReaderState {
        var current = input
        if (current is DatecsReader.State.Ready) {
            current = DatecsReader.State.Ready(
                info = current.info,
                stats = current.stats.copy(
                    isCharging = isCharging
                ),
                configuration = current.configuration
            )
        } else if (current is DatecsReader.State.WaitingForAmount) {
            current = DatecsReader.State.WaitingForAmount(
                info = current.info,
                stats = current.stats.copy(
                    isCharging = isCharging
                ),
                configuration = current.configuration
            )
        }
        return current
    }

    private fun onDisplayText(input: ReaderState, command: CroneCommand): ReaderState {
        var current = input
        // A failed display command disconnects from every state, including the message-showing
        // ones below.
        if (command.status != 0) {
            return DatecsReader.State.Disconnecting
        }
        // Each transient state waits for the display acknowledgement to reach its settled
        // counterpart. A successful acknowledgement in any unlisted state leaves the state
        // unchanged.
        if (current is DatecsReader.State.ConfigurationStarting) {
            current = DatecsReader.State.ConfigurationStarted(
                info = current.info,
                configurationContext = current.configurationContext
            )
        } else if (current is DatecsReader.State.ConfigurationFailing) {
            current = DatecsReader.State.ConfigurationFailed(
                info = current.info,
                error = current.error
            )
        } else if (current is DatecsReader.State.SwitchingToReady) {
            current = DatecsReader.State.Ready(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration
            )
        } else if (current is DatecsReader.State.SwitchingToWaitingForAmount) {
            current = DatecsReader.State.WaitingForAmount(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration
            )
        } else if (current is DatecsReader.State.ShowingPaymentCanceledMessage) {
            current = DatecsReader.State.PaymentCanceledMessageShown(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = current.reason
            )
        } else if (current is DatecsReader.State.DisplayApprovedMessage) {
            current = DatecsReader.State.ShowingApprovedMessage(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        } else if (current is DatecsReader.State.ShowingThankYouMessage) {
            current = DatecsReader.State.ThankYouMessageShown(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        } else if (current is DatecsReader.State.SwitchingToUpdating) {
            current = DatecsReader.State.UpdateStarted(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration
            )
        } else if (current is DatecsReader.State.ShowingGratuityErrorMessage) {
            // A recorded failure overrides the message that was on screen, and the transaction is
            // declined with that failure. Null is passed as the fifth argument.
            current = if (current.failure != null) {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.failure
                )
            } else {
                DatecsReader.State.GratuityErrorMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    requestType = current.requestType,
                    error = current.error
                )
            }
        } else if (current is DatecsReader.State.ShowingWaitingForInstallmentMessage) {
            // Same rule as the gratuity message: a recorded failure turns the acknowledgement into
            // a decline instead of waiting for installment.
            current = if (current.failure != null) {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.failure
                )
            } else {
                DatecsReader.State.WaitingForInstallment(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    options = current.options
                )
            }
        } else if (current is DatecsReader.State.ShowingRemoveCardMessage) {
            current = DatecsReader.State.RemoveCardMessageShown(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        }
        return current
    }

    private fun onInitTransaction(current: ReaderState, command: CroneCommand): ReaderState {
        // Any state other than TransactionInitializing throws, before the status is even looked
        // at.
        if (current !is DatecsReader.State.TransactionInitializing) {
            throw UnexpectedCommandError(current, command)
        }
        // Status is checked before scheduledFailure, so a failed init reports
        // TransactionInitializationFailed even if a cancel was also pending.
        if (command.status != 0) {
            return DatecsReader.State.TransactionInitializationFailed(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction
            )
        }
        // A failure scheduled while initialization was in flight takes effect only once the reader
        // acknowledges. The transaction then cancels with that reason and shows no failure
        // message.
        if (current.scheduledFailure != null) {
            return DatecsReader.State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = current.scheduledFailure,
                showFailureMessage = false
            )
        }
        return DatecsReader.State.TransactionInitialized(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            descriptors = current.descriptors,
            context = current.context
        )
    }

    private fun onTransactionCanceled(current: ReaderState, command: CroneCommand): ReaderState {
        // On a cancel acknowledgement, an app-side PIN cancel returns to the matching PIN entry
        // state with the digits already counted. Only TransactionCanceling completes as a
        // cancellation, keeping its reason and showFailureMessage. Any other state throws.
        val state = when (current) {
            is DatecsReader.State.PinEntranceCanceledByApp -> {
                DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = current.digits,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                DatecsReader.State.OnlinePinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = current.digits,
                    transactionConfig = current.transactionConfig
                )
            }
            is DatecsReader.State.TransactionCanceling -> {
                DatecsReader.State.TransactionCanceled(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    reason = current.reason,
                    showFailureMessage = current.showFailureMessage
                )
            }
            else -> {
                throw UnexpectedCommandError(current, command)
            }
        }
        return state
    }

    private fun onPinEntranceStarted(current: ReaderState, command: CroneCommand): ReaderState {
        if (command.status != 0) {
            return DatecsReader.State.Disconnecting
        }
        // Every accepted start resets digits to 0. This includes a restart while already in
        // PinEntrance. After TransactionAuthBatchDone the PIN is entered online rather than
        // offline.
        val state = when (current) {
            is DatecsReader.State.TransactionInitialized -> {
                DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            is DatecsReader.State.TransactionAuthBatchDone -> {
                DatecsReader.State.OnlinePinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    transactionConfig = current.transactionConfig
                )
            }
            is DatecsReader.State.PinEntrance -> {
                DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            else -> {
                throw UnexpectedCommandError(current, command)
            }
        }
        return state
    }

    private fun onPinDigitEntered(current: ReaderState, command: CroneCommand): ReaderState {
        // A digit event must carry exactly one payload value. That value replaces the stored
        // digits rather than adding to it, so a lost event cannot throw the count off.
        if (command.status != 0 || command.size != 1) {
            return DatecsReader.State.Disconnecting
        }

        val digits = command.get(0).toInt()
        // App-cancelled PIN states keep counting digits while their cancel is pending, so the
        // count is correct if they return to PIN entry.
        val state = when (current) {
            is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = digits,
                descriptors = current.descriptors,
                context = current.context
            )
            is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.OnlinePinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = digits,
                transactionConfig = current.transactionConfig
            )
            is DatecsReader.State.PinEntranceCanceledByApp -> DatecsReader.State.PinEntranceCanceledByApp(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = digits,
                descriptors = current.descriptors,
                context = current.context
            )
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> DatecsReader.State.OnlinePinEntranceCanceledByApp(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = digits,
                transactionConfig = current.transactionConfig
            )
            else -> {
                throw UnexpectedCommandError(current, command)
            }
        }
        return state
    }

    private fun onPinEntranceCanceled(input: ReaderState, command: CroneCommand): ReaderState {
        var current = input
        if (command.status != 0) {
            return DatecsReader.State.Disconnecting
        }
        // Only the reader's own cancel moves PIN entry to a CanceledByReader state.
        // OnlinePinEntranceCanceledByApp and all other states are returned unchanged.
        if (current is DatecsReader.State.PinEntrance) {
            current = DatecsReader.State.PinEntranceCanceledByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                descriptors = current.descriptors,
                context = current.context
            )
        } else if (current is DatecsReader.State.OnlinePinEntrance) {
            current = DatecsReader.State.OnlinePinEntranceCanceledByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                transactionConfig = current.transactionConfig
            )
        } else if (current is DatecsReader.State.PinEntranceCanceledByApp) {
            // A cancel already requested by the app keeps the current state
        }
        return current
    }

    // Only the response to the pending command adds its data to the batch results
    private fun onConfigurationResponse(
        current: DatecsReader.State.ConfigurationBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // A null command means nothing is pending, so the response is dropped. Results are
        // appended in arrival order, one entry per matched response.
        return if (command != null && command.sequence == response.sequence) {
            DatecsReader.State.ConfigurationBatch(
                info = current.info,
                configurationContext = current.configurationContext,
                commands = current.commands,
                results = current.results + response.rawData(),
                context = current.context
            )
        } else current
    }

    private fun onFetchUpdateDescriptorsResponse(
        current: DatecsReader.State.FetchUpdateDescriptorsBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // Same sequence rule as the configuration batch. Unmatched or unsolicited responses leave
        // the state untouched.
        return if (command != null && command.sequence == response.sequence) {
            DatecsReader.State.FetchUpdateDescriptorsBatch(
                info = current.info,
                configuration = current.configuration,
                commands = current.commands,
                results = current.results + response.rawData(),
                context = current.context
            )
        } else current
    }

    private fun onUpdateBatchResponse(
        current: DatecsReader.State.UpdateBatching,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // A response whose sequence does not match the pending command is ignored before
        // updateStatus is checked, so a stray reply cannot trigger the assertion.
        return if (command != null && command.sequence == response.sequence) {
            val updateStatus = current.stats.updateStatus
            // Update responses are only valid while updateStatus is InProgress. Any other status
            // throws instead of dropping the response.
            if (updateStatus !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError("Not expected update state [$updateStatus] for current state [$current]")
            }
            val result = DatecsSoftwareUpdater.Status.InProgress(
                updateStatus.results + response.rawData(),
                updateStatus.commands,
                updateStatus.context
            )
            val stats = current.stats.copy(updateStatus = result)
            // While a transaction is attached, each matching update response returns the reader to
            // TransactionStarted. Without a transaction it stays in UpdateBatch.
            if (current.transaction != null) {
                DatecsReader.State.TransactionStarted(
                    info = current.info,
                    stats = stats,
                    configuration = current.configuration,
                    transaction = current.transaction
                )
            } else DatecsReader.State.UpdateBatch(
                info = current.info,
                stats = stats,
                configuration = current.configuration
            )
        } else current
    }

    private fun onFetchDescriptorsResponse(
        current: DatecsDescriptorsFetcherStates,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        return if (command != null && command.sequence == response.sequence) {
            // A canceled fetch still waits for the pending response to arrive. Only then does it
            // become a decline carrying the stored reason. Other descriptor-fetcher states pass
            // through unchanged.
            when (current) {
                is DatecsReader.State.FetchDescriptorsBatch -> DatecsReader.State.FetchDescriptorsBatch(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    commands = current.commands,
                    results = current.results + response.rawData()
                )
                is DatecsReader.State.FetchDescriptorsCanceled -> DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.reason
                )
                else -> current
            }
        } else current
    }

    private fun ReaderState.onOnlineAuthRequired(
        response: CroneCommand
    ): ReaderState {
        return when {
            // The validity and status check comes before any state dispatch, so a bad or failed
            // response disconnects from every state, even those that would otherwise throw.
            !response.isValid || response.status != 0 -> State.Disconnecting
            // Each pre-confirmation state is confirmed with the payment method from the response
            // and its raw data as a single-element list.
            this is State.TransactionInitialized -> State.TransactionConfirmedByReader(
                info,
                stats,
                configuration,
                transaction,
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            this is State.TransactionMessageFromReader -> State.TransactionConfirmedByReader(
                info,
                stats,
                configuration,
                transaction,
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            this is State.PinEntrance -> State.TransactionConfirmedByReader(
                info,
                stats,
                configuration,
                transaction,
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            this is State.PinEntranceCanceledByReader -> State.TransactionConfirmedByReader(
                info,
                stats,
                configuration,
                transaction,
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            // An auth request arriving during cancellation does not resume the transaction.
            this is State.TransactionCanceling -> this
            else -> throw UnexpectedCommandError(this, response)
        }
    }

    /**
     * The response is appended to events and the batch switches to standby; results are not
     * changed.
     */
    private fun State.TransactionAuthBatch.onOnlineAuthResponse(
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        return State.TransactionAuthBatchStandby(
            info,
            stats,
            configuration,
            transaction,
            transactionConfig,
            commands,
            results,
            events + response
        )
    }

    private fun State.TransactionAuthBatchStandby.onOnlineAuthResponse(
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        return State.TransactionAuthBatchStandby(
            info,
            stats,
            configuration,
            transaction,
            transactionConfig,
            commands,
            results,
            events + response
        )
    }

    /**
     * Any other response, or a null command, is kept as an unsolicited event, and the pending
     * command stays this.command so a later matching reply still completes it.
     */
    private fun State.TransactionAuthBatchWaiting.onOnlineAuthResponse(
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        return when {
            // Only a response whose sequence matches the pending command counts as its result; its
            // raw data is appended to results and the batch resumes with the next step.
            command != null && command.sequence == response.sequence -> State.TransactionAuthBatch(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                commands,
                results + response.rawData(),
                events
            )
            else -> State.TransactionAuthBatchWaiting(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                commands,
                results,
                events + response,
                this.command
            )
        }
    }

    private fun ReaderState.onTransactionCompleted(
        response: CroneCommand
    ): ReaderState {
        return when {
            // Completion before any PIN was entered means the reader ended the transaction itself;
            // the transaction is marked canceled and the payment method falls back to Chip when
            // the response gives none.
            this is State.TransactionInitialized -> State.TransactionCanceledByReader(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                context
            )
            this is State.TransactionMessageFromReader -> State.TransactionCanceledByReader(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                context
            )
            // After PIN entry no Chip fallback is passed to toPaymentMethod.
            this is State.PinEntrance -> State.TransactionCanceledByReader(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            this is State.PinEntranceCanceledByReader -> State.TransactionCanceledByReader(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            // Completion after online PIN moves on to validation with the response's raw data as
            // the only result.
            this is State.OnlinePinEntrance -> State.TransactionValidating(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                listOf(response.rawData()),
                isDetachedFromReader = false
            )
            // The transaction is marked canceled here, and the reader stays attached.
            this is State.OnlinePinEntranceCanceledByReader -> State.TransactionValidating(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                transactionConfig,
                listOf(response.rawData()),
                isDetachedFromReader = false
            )
            this is State.TransactionAuthBatchDone -> State.TransactionValidating(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                listOf(response.rawData()),
                isDetachedFromReader = false
            )
            // Cancellation continues; the response is kept as completeEvent for later handling.
            this is State.TransactionCanceling -> State.TransactionCanceling(
                info,
                stats,
                configuration,
                transaction,
                reason,
                showFailureMessage,
                completeEvent = response
            )
            // A transaction already canceled locally is reported as declined with null in that
            // argument.
            this is State.TransactionCanceled -> State.TransactionDeclined(
                info,
                stats,
                configuration,
                transaction,
                null,
                reason,
                showFailureMessage
            )
            // Repeated completion notices while validating or validated leave the state unchanged.
            this is State.TransactionValidating -> this
            this is State.TransactionValidated -> this
            // With a non-zero status the authorization is canceled and the transaction marked
            // canceled; a successful completion here has no transition and throws.
            this is State.TransactionAuthRequired -> when {
                response.status != 0 -> State.TransactionAuthCanceled(
                    info,
                    stats,
                    configuration,
                    transaction.markCanceled(),
                    transactionConfig,
                    response
                )
                else -> throw UnexpectedCommandError(this, response)
            }
            else -> throw UnexpectedCommandError(this, response)
        }
    }

    private fun ReaderState.onOnlinePinCompleted(
        response: CroneCommand
    ): ReaderState {
        return when {
            this is State.OnlinePinEntrance -> State.TransactionAuthRequired(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                listOf(response.rawData())
            )
            // The trailing true records that the reader canceled online PIN entry.
            this is State.OnlinePinEntranceCanceledByReader -> State.TransactionAuthRequired(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                listOf(response.rawData()),
                true
            )
            // Late PIN completion after validation has begun is ignored.
            this is State.TransactionValidating -> this
            this is State.TransactionValidated -> this
            else -> throw UnexpectedCommandError(this, response)
        }
    }

    private fun ReaderState.onCardStatus(
        response: CroneCommand
    ): ReaderState {
        return when {
            // Checked before the state branches because they read response[0]; a payload that is
            // not exactly one byte, or a non-zero status, disconnects instead of indexing.
            response.status != 0 || response.size != 1 -> State.Disconnecting
            this is State.WaitingCardStatus -> State.CardPresentStatus(
                info,
                stats.copy(
                    cardPresenceState = when (response[0].toInt()) {
                        // Only byte value 1 means inserted; 0 and every other value are treated as
                        // no card.
                        1 -> CardPresenceState.CardInserted
                        else -> CardPresenceState.NotPresented
                    }
                ),
                configuration,
                transaction,
                transactionConfig,
                payload
            )
            // Answers a standalone presence query and returns to Configured with the updated
            // stats.
            this is State.FetchingCardPresenceStats -> State.Configured(
                info,
                stats.copy(
                    cardPresenceState = when (response[0].toInt()) {
                        1 -> CardPresenceState.CardInserted
                        else -> CardPresenceState.NotPresented
                    }
                ),
                configuration
            )
            // The card state read at transaction start is stored before initialization continues
            // with the same command and scheduled failure.
            this is State.TransactionFetchingCardState -> State.TransactionInitializing(
                info,
                stats.copy(
                    cardPresenceState = when (response[0].toInt()) {
                        1 -> CardPresenceState.CardInserted
                        else -> CardPresenceState.NotPresented
                    }
                ),
                configuration,
                transaction,
                descriptors,
                context,
                command,
                scheduledFailure
            )
            // Status replies arriving while disconnecting are dropped.
            this is State.Disconnecting -> this
            else -> throw UnexpectedCommandError(this, response)
        }
    }

    /**
     * Only idle and early-transaction states record the new presence; any other state is returned
     * unchanged.
     */
    private fun ReaderState.onCardPresented(cardPresenceState: CardPresenceState): ReaderState {
        val newState = when (this) {
            is State.Ready -> State.Ready(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration
            )
            is State.WaitingForAmount -> State.WaitingForAmount(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration
            )
            is State.TransactionInitializing -> State.TransactionInitializing(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration,
                transaction,
                descriptors,
                context,
                command,
                scheduledFailure
            )
            is State.TransactionInitialized -> State.TransactionInitialized(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration,
                transaction,
                descriptors,
                context
            )
            is State.TransactionMessageFromReader -> State.TransactionMessageFromReader(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration,
                transaction,
                message,
                descriptors,
                context
            )
            else -> this
        }

        return newState
    }

    private fun ReaderState.onCaptureGratuity(response: CroneCommand): ReaderState {
        val newState = when (this) {
            is State.WaitingForGratuity -> {
                // Reader status codes: 0 ok, 9 timeout, 18 canceled, anything else an error
                val (status, amount) = response.status.let {
                    when (it) {
                        0 -> GratuityManager.GratuityStatus.Ok to response.toGratuityAmount()
                        // Non-Ok outcomes always report an amount of 0.
                        9 -> GratuityManager.GratuityStatus.Timeout to 0L
                        18 -> GratuityManager.GratuityStatus.Canceled to 0L
                        else -> GratuityManager.GratuityStatus.GeneralError to 0L
                    }
                }

                // The response status is mapped to a gratuity outcome; the amount is read from the
                // response only when the status is 0.
                State.GratuityProvided(info, stats, configuration, transaction, requestType, amount, status)
            }
            is State.CancelingGratuityRequest ->
                State.TransactionDeclined(info, stats, configuration, transaction, null, reason)
            else -> this
        }

        return newState
    }

    /**
     * The response is not read; the listed states record NotPresented and all others are returned
     * unchanged.
     */
    private fun ReaderState.onCardRemoved(response: CroneCommand): ReaderState {
        return when (this) {
            is State.CardPresentStatus -> State.CardPresentStatus(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                transactionConfig,
                payload
            )
            is State.Ready -> State.Ready(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration
            )
            is State.WaitingForAmount -> State.WaitingForAmount(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration
            )
            is State.TransactionInitializing -> State.TransactionInitializing(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                descriptors,
                context,
                command,
                scheduledFailure
            )
            is State.ShowingRemoveCardMessage -> State.ShowingRemoveCardMessage(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                transactionConfig,
                payload,
                command
            )
            is State.RemoveCardMessageShown -> State.RemoveCardMessageShown(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                transactionConfig,
                payload
            )
            is State.TransactionMessageFromReader -> State.TransactionMessageFromReader(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                message,
                descriptors,
                context
            )
            else -> this
        }
    }

    /**
     * A zero status from the reader switches the shown message to InsertCard, from either the
     * initialized state or any reader-message state, replacing whatever message was there. A
     * non-zero status, or any other state, leaves the state unchanged.
     */
    private fun onTryOtherInterface(current: ReaderState, msg: CroneCommand): ReaderState =
        when (current) {
            is State.TransactionInitialized ->
                if (msg.status == 0) {
                    // Every field except the message is carried over unchanged, so the
                    // transaction, its descriptors and its context survive the switch.
                    State.TransactionMessageFromReader(
                        current.info, current.stats,
                        current.configuration, current.transaction,
                        TransactionPaymentMessagesManager.MessageType.InsertCard,
                        current.descriptors, current.context
                    )
                } else current

            is State.TransactionMessageFromReader ->
                if (msg.status == 0) {
                    // This builds a new state even when the current message is already InsertCard.
                    State.TransactionMessageFromReader(
                        current.info, current.stats,
                        current.configuration, current.transaction,
                        TransactionPaymentMessagesManager.MessageType.InsertCard,
                        current.descriptors, current.context
                    )
                } else current

            else -> current
        }

    /**
     * Only a freshly initialized transaction shows UseAnotherCard. While a reader message is
     * already shown, that message stays.
     */
    private fun onTryOtherCard(current: ReaderState, msg: CroneCommand): ReaderState =
        if (msg.status == 0) {
            when (current) {
                is State.TransactionInitialized ->
                    State.TransactionMessageFromReader(
                        current.info, current.stats,
                        current.configuration, current.transaction,
                        TransactionPaymentMessagesManager.MessageType.UseAnotherCard,
                        current.descriptors, current.context
                    )

                else -> current
            }
        } else current

    /**
     * Moves to OnDeviceCVMRequired from the initialized state or from any other reader message. A
     * non-zero status, or any other state, keeps the state as it is.
     */
    private fun onDeviceCvmRequired(current: ReaderState, msg: CroneCommand): ReaderState =
        if (msg.status == 0) {
            when (current) {
                is State.TransactionInitialized ->
                    State.TransactionMessageFromReader(
                        current.info, current.stats,
                        current.configuration, current.transaction,
                        TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                        current.descriptors, current.context
                    )

                is State.TransactionMessageFromReader ->
                    if (current.message != TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired) {
                        State.TransactionMessageFromReader(
                            current.info, current.stats,
                            current.configuration, current.transaction,
                            TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                            current.descriptors, current.context
                        )
                    } else {
                        // The same instance is returned when the message is already
                        // OnDeviceCVMRequired, so a repeated notification produces no new state.
                        current
                    }

                else -> current
            }
        } else current

    /**
     * Sends only when the receiver state is of type T. Otherwise the command is logged and
     * dropped, with no error raised and no sequence number used.
     */
    private inline fun <reified T : ReaderState> ReaderState.doSendIfInState(command: ReaderCommand) {
        if (this is T) doSend(command) else logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
    }

    private fun doSend(command: ReaderCommand) {
        // Every send takes the next sequence number, so each command on the transport carries its
        // own number.
        transport.command(ReaderV1Transport.Command.Send(command.toCroneCommand(sequence.nextValue())))
    }

    /**
     * Returns the receiver unchanged while not connected. Once connected, it throws
     * UnsupportedActionError naming this state and the action.
     */
    private fun ReaderState.throwIfConnected(msg: Action) = this
        .takeIf { !it.isConnected }
        ?: throw UnsupportedActionError(this, msg)

    // Every state past the connection phase counts as connected.
    private val ReaderState.isConnected: Boolean
        get() = this !is State.Disconnecting &&
                this !is State.Disconnected &&
                this !is State.AttachedToTransport &&
                this !is State.Connecting

    /**
     * Each action's toString gives only its name and, where one exists, its id or error. Payloads,
     * byte lists and messages therefore never appear in log text or in the UnsupportedActionError
     * message.
     */
    sealed class Action {
        object Connect : Action() {
            override fun toString() = "Connect"
        }

        object TransportReady : Action() {
            override fun toString() = "TransportReady"
        }

        /**
         * Carries both the sent request and the reader's reply, so a handler can match one to the
         * other.
         */
        class Response(val request: CroneCommand?, val response: CroneCommand) : Action() {
            override fun toString() = "Response"
        }

        class Request(val command: ReaderCommand) : Action() {
            override fun toString() = "Request"
        }

        object CommandTimeout : Action() {
            override fun toString() = "CommandTimeout"
        }

        object CommandNotSent : Action() {
            override fun toString() = "CommandNotSent"
        }

        object TransportDisconnected : Action() {
            override fun toString() = "TransportDisconnected"
        }

        object InvalidTransport : Action() {
            override fun toString() = "InvalidTransport"
        }

        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }

        class ConfigurationStart(val message: String, val context: ReaderConfigurator.ConfigurationContext) : Action() {
            override fun toString() = "ConfigurationStart"
        }

        class ConfigurationBatch(val commands: List<ParametrisedCommand>, val context: String) : Action() {
            override fun toString() = "ConfigurationBatch"
        }

        class ConfigurationBatchResult(val result: List<ByteArray>, val context: String) : Action() {
            override fun toString() = "ConfigurationBatchResult"
        }

        class FinishConfigurationCommand(
            val namedCommands: Map<String, NamedCommand>,
            val softwareUpdate: ReaderSoftwareUpdate,
            val pinByPassSupport: PinByPassSupported
        ) : Action() {
            override fun toString() = "FinishConfigurationCommand"
        }

        class ConfigurationFailed(val error: ReaderConfigurator.Error, val message: String) : Action() {
            override fun toString() = "ConfigurationFailed"
        }

        class ConfigurationDone(val configuration: ReaderConfiguration) : Action() {
            override fun toString() = "ConfigurationDone"
        }

        object SetNotConfiguredState : Action() {
            override fun toString() = "SetNotConfiguredState"
        }

        class UpdateDescriptorsBatch(val context: String, val commands: List<ParametrisedCommand>) : Action() {
            override fun toString() = "UpdateDescriptorsBatch"
        }

        class UpdateDescriptorsDone(val status: ReaderUpdateStatus) : Action() {
            override fun toString() = "UpdateDescriptorsDone"
        }

        class UpdateDescriptorsFailed(val error: ReaderConfigurator.Error, val message: String) : Action() {
            override fun toString() = "UpdateDescriptorsFailed [$error]"
        }

        class SetReady(val message: String) : Action() {
            override fun toString() = "SetReady"
        }

        class SetWaitingForAmount(val message: String) : Action() {
            override fun toString() = "SetWaitingForAmount"
        }

        class StartTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString() = "StartTransaction[${transaction.id}]"
        }

        class TransactionApproved(val id: UUID, val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "TransactionApproved[$id]"
        }

        class DescriptorFetcherBatch(val commands: List<ParametrisedCommand>) : Action() {
            override fun toString() = "DescriptorFetcherBatch"
        }

        class SetHasDescriptors(val descriptors: List<ByteArray>) : Action() {
            override fun toString() = "SetHasDescriptors"
        }

        class DescriptorFetcherFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString() = "DescriptorFetcherFailed"
        }

        class RequestGratuity(val transaction: TransactionInfo, val requestType: GratuityRequestType, val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String = "RequestGratuity[${transaction.id}]"
        }

        class ShowGratuityErrorMessage(val id: UUID, val message: String, val error: GratuityValueError) : Action() {
            override fun toString(): String = "ShowGratuityErrorMessage[$id]"
        }

        class FailGratuity(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String = "FailGratuity[$id]"
        }

        class SetGratuityValue(val transaction: TransactionInfo) : Action() {
            override fun toString(): String = "SetGratuityValue[${transaction.id}]"
        }

        class SetFinalAmount(val transaction: TransactionInfo) : Action() {
            override fun toString(): String = "SetFinalAmount[${transaction.id}]"
        }

        class SelectInstallment(val id: UUID, val option: InstallmentOption) : Action() {
            override fun toString(): String = "SelectInstallment[$id]"
        }

        /**
         * The message may be null. The options are the choices offered for the transaction with
         * this id.
         */
        class WaitForInstallment(val id: UUID, val options: List<InstallmentOption>, val message: String) : Action() {
            override fun toString(): String = "WaitForInstallment[$id]"
        }

        class FailInstallment(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String = "FailInstallment[$id]"
        }

        class InitTransaction(val command: ParametrisedCommand.Builder, val context: String) : Action() {
            override fun toString(): String = "InitTransaction"
        }

        class InitTransactionFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString(): String = "InitTransactionFailed"
        }

        /**
         * The response holds the raw reader replies, one byte array per entry.
         */
        class RequestAuth(val id: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Action() {
            override fun toString(): String = "RequestAuth[$id]"
        }

        class RequestValidation(val id: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Action() {
            override fun toString(): String = "RequestValidation[$id]"
        }

        class UpdateTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString(): String = "UpdateTransaction"
        }

        class TransactionAuthorizerBatch(
            val id: UUID,
            val commands: List<ParametrisedCommand>,
            val transactionConfig: TransactionConfig,
        ) : Action() {
            /**
             * Only the id is printed; the command list and transaction config stay out of the
             * text.
             */
            override fun toString(): String = "TransactionAuthorizerBatch[$id]"
        }

        class TransactionAuthorizerBatchDone(
            val id: UUID
        ) : Action() {
            override fun toString(): String = "TransactionAuthorizerBatchDone[$id]"
        }

        class TransactionAuthorizerRunCommand(
            val id: UUID,
            val command: ParametrisedCommand.Builder
        ) : Action() {
            override fun toString(): String = "TransactionAuthorizerRunCommand[$id]"
        }

        class TransactionAuthorizerFailed(
            val id: UUID,
            val reason: TransactionFailureReason
        ) : Action() {
            override fun toString(): String = "TransactionAuthorizerFailed[$id]"
        }

        class SetTransactionValidated(
            val id: UUID,
            val payload: TransactionApprovedPayload
        ) : Action() {
            override fun toString(): String = "SetTransactionValidated[$id]"
        }

        class SetValidationFailed(
            val id: UUID,
            val reason: TransactionFailureReason
        ) : Action() {
            override fun toString(): String = "SetValidationFailed[$id]"
        }

        class TransactionValidationRestart(
            val transaction: TransactionInfo,
            val failureReason: TransactionFailureReason
        ) : Action() {
            /**
             * Unlike the other transaction actions, this one carries the whole TransactionInfo,
             * and its printed id is read from it.
             */
            override fun toString(): String = "TransactionValidationRestart[${transaction.id}]"
        }

        class TransactionRequireSignature(
            val id: UUID,
            val message: String,
            val merchantInfo: MerchantInfo,
            val payload: TransactionApprovedPayload
        ) : Action() {
            /**
             * The message, merchant info and approved payload are left out of the text; only the
             * id is printed.
             */
            override fun toString(): String = "TransactionRequireSignature[$id]"
        }

        class TransactionSignatureCollected(
            val id: UUID,
            val signature: Signature
        ) : Action() {
            /**
             * The collected signature is never part of the text, only the transaction id.
             */
            override fun toString(): String = "TransactionSignatureCollected[$id]"
        }

        class TransactionSignatureFailed(
            val id: UUID,
            val reason: TransactionFailureReason
        ) : Action() {
            override fun toString(): String = "TransactionSignatureFailed[$id]"
        }

        class GetCardStatus(
            val transactionId: UUID
        ) : Action() {
            override fun toString(): String = "GetCardStatus[$transactionId]"
        }

        /**
         * No transaction id is carried here, so the text is the bare type name.
         */
        class ShowRemoveCardMessage(
            val command: RemoveCardCommand.ShowRemoveCardMessage
        ) : Action() {
            override fun toString(): String = "ShowRemoveCardMessage"
        }

        class RemoveCard(
            val transactionId: UUID
        ) : Action() {
            override fun toString(): String = "RemoveCard[$transactionId]"
        }

        class ShowApprovedMessage(
            val transactionId: UUID,
            val message: String
        ) : Action() {
            override fun toString(): String = "ShowApprovedMessage[$transactionId]"
        }

        class SetApprovedMessageShown(
            val transactionId: UUID
        ) : Action() {
            override fun toString(): String = "SetApprovedMessageShown[$transactionId]"
        }

        class ShowThankYouMessage(
            val transactionId: UUID,
            val message: String
        ) : Action() {
            override fun toString(): String = "ShowThankYouMessage[$transactionId]"
        }

        class ShowPaymentCanceledMessage(
            val transactionId: UUID,
            val message: String
        ) : Action() {
            override fun toString(): String = "ShowPaymentCanceledMessage[$transactionId]"
        }

        class CompleteTransaction(
            val transactionId: UUID
        ) : Action() {
            override fun toString(): String = "CompleteTransaction[$transactionId]"
        }

        class CancelTransaction(
            val transactionId: UUID,
            val reason: TransactionFailureReason
        ) : Action() {
            override fun toString(): String = "CancelTransaction[$transactionId]"
        }

        /**
         * Actions without data are singleton objects, so a `when` can match them by value and
         * there is only one shared instance.
         */
        object StopTransaction : Action() {
            override fun toString(): String = "StopTransaction"
        }

        class SetUpdating(
            val message: String
        ) : Action() {
            /**
             * The update message is not printed.
             */
            override fun toString(): String = "SetUpdating"
        }

        class UpdateRunCommand(
            val command: ParametrisedCommand.Builder
        ) : Action() {
            override fun toString(): String = "UpdateRunCommand"
        }

        class UpdateSetInProgress(
            val commands: List<ParametrisedCommand>,
            val context: DatecsSoftwareUpdater.UpdateContext,
        ) : Action() {
            /**
             * Neither the pending commands nor the update context appear in the text.
             */
            override fun toString(): String = "UpdateSetInProgress"
        }

        class UpdateSetFailed(
            val error: UpdateReaderError,
        ) : Action() {
            override fun toString(): String = "UpdateSetFailed"
        }

        object UpdateSetBatch : Action() {
            override fun toString() = "UpdateSetBatch"
        }

        object UpdateRestart : Action() {
            override fun toString() = "UpdateRestart"
        }

        class UpdateSetRebooting(
            val command: ParametrisedCommand.Builder
        ) : Action() {
            override fun toString(): String = "UpdateSetRebooting"
        }

        object UpdateReconnect : Action() {
            override fun toString() = "UpdateReconnect"
        }

        object UpdateRebootTimeout : Action() {
            override fun toString() = "UpdateRebootTimeout"
        }
    }
}
