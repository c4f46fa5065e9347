/*
 * Runs one card reader as a state machine. command turns each incoming ReaderCommand into an
 * Action. action runs that Action through reduce inside state.update. The next ReaderState is then
 * passed, together with the previous one, to mutate, which does the side effects: it sends
 * CroneCommands, connects or disconnects the transport, and adds or removes the transport
 * observer. Transport events come back through transportObserver as further actions, and post
 * queues follow-up actions on the events loop. The shared sequence counter numbers each outgoing
 * command, so batch handlers can pair every response with the request it answers.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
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
import com.zalsavel.payments.android.payment.TransactionsInitializer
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
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.SequenceNumberImpl
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.PinAttemptInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toExtAppsList
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPinAttemptInfo
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.ReaderTouchV1Transport.Command.Send
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher
import java.io.IOException
import java.util.UUID


/**
 * name is used only in the CardReaderInfo that onDeviceInfo builds when the reader leaves Unknown.
 * loop is the thread on which transport observations are registered and posted actions run.
 * transport carries every command this class sends. initialState seeds the state holder and
 * defaults to Initial, which Connect turns into AttachedToTransport.
 */
internal class DatecsReaderTouchV1(
    private val name: String,
    private val loop: EventsLoop = EventsLoop.readers,
    private val transport: ReaderTouchV1Transport,
    initialState: DatecsReader.State = DatecsReader.State.Initial
) : DatecsReader {
    /**
     * Thrown by throwIfConnected while the reader counts as connected, and directly by
     * CompleteTransaction for an attached TransactionApproved. It extends AssertionError, so it is
     * an Error and not an Exception, and catch blocks written for Exception do not stop it on its
     * way out of the reducer.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * Every command, action, transition and transport state is logged here at debug level. The
     * "State: old -> new" lines written by action are the main trail for following a transaction
     * through the machine.
     */
    private val logger = Log.datecsReaderTouchV1

    /**
     * One counter shared by all outgoing commands. Each send or command build takes nextValue. The
     * batch handlers then accept a response only when its sequence equals the sequence of the
     * request the transport paired it with, so every built command needs its own value.
     */
    private val sequence = SequenceNumberImpl()

    /**
     * The observable reader state. Every change goes through action and reduce, so transitions are
     * decided in one place, and mutate reacts to them.
     */
    override val state: MutableState<ReaderState>

    init {
        // mutate is handed to the state holder as its callback and takes the previous and the new
        // state. Sending commands and registering the observer therefore follow from transitions
        // rather than happening inside the reducers. The one exception is the Request reducer,
        // which sends directly.
        this.state = MutableState.create(initialState, ::mutate)
    }

    // Translates transport state changes into reader actions
    private val transportObserver = object : StateObserver<ReaderTouchV1Transport.State> {
        // Ready, Disconnected, Timeout, Received, Invalid and NotSent each become one action, and
        // any other transport state is ignored. Received carries both the command that was sent
        // and the reply, and the batch handlers compare the two by sequence. The observer is added
        // with the loop when the state enters AttachedToTransport, and it is removed when the
        // state becomes Disconnected or Invalid.
        override fun onNext(state: ReaderTouchV1Transport.State) {
            logger.d("New transport state: $state")
            when (state) {
                is ReaderTouchV1Transport.State.Ready -> action(Action.TransportReady)
                is ReaderTouchV1Transport.State.Disconnected -> action(Action.TransportDisconnected)
                is ReaderTouchV1Transport.State.Timeout -> action(Action.CommandTimeout)
                is ReaderTouchV1Transport.State.Received -> action(Action.Response(state.command, state.response))
                is ReaderTouchV1Transport.State.Invalid -> action(Action.InvalidTransport)
                is ReaderTouchV1Transport.State.NotSent -> action(Action.CommandNotSent)
                else -> Unit
            }
        }
    }

    /**
     * Maps each known command type onto an Action that carries its fields, and returns what action
     * reports. Most commands come from the configurator, the update and descriptor fetchers, and
     * the transaction managers that read this reader's state. Any other command is wrapped in
     * Action.Request. That reducer only lets GetInfo and the three batch RunCommand types through,
     * and only in their matching states.
     */
    override fun command(command: ReaderCommand): Boolean {
        logger.d("Command: $command")

        // The branches test types in order. A command type missing from this list falls into the
        // final else, and it reaches the reader only if the Request reducer knows it.
        return when (command) {
            is ManagerReaderCommand.Connect -> action(Action.Connect)
            is ManagerReaderCommand.Disconnect -> action(Action.Disconnect)

            is ReaderConfigurator.Command.SetNotConfigured -> action(Action.SetNotConfiguredState)
            is ReaderConfigurator.Command.Start -> action(Action.ConfigurationStart(command.message, command.context))
            is ReaderConfigurator.Command.Batch -> action(Action.ConfigurationBatch(command.commands, command.context))
            is ReaderConfigurator.Command.BatchResult -> action(
                Action.ConfigurationBatchResult(
                    command.results,
                    command.context
                )
            )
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
                Action.UpdateDescriptorsBatch(
                    command.context,
                    command.commands
                )
            )
            is DatecsUpdateDescriptorsFetcher.Command.Done -> action(Action.UpdateDescriptorsDone(command.status))
            is DatecsUpdateDescriptorsFetcher.Command.Failed -> action(
                Action.UpdateDescriptorsFailed(
                    command.error,
                    command.message
                )
            )

            is TransactionReaderCommands.Start -> action(Action.StartTransaction(command.transaction))
            is TransactionReaderCommands.Approved -> action(Action.TransactionApproved(command.id, command.payload))

            is DatecsDescriptorsFetcherCommands.SetBatch -> action(Action.DescriptorFetcherBatch(command.commands))
            is DatecsDescriptorsFetcherCommands.SetHasDescriptors -> action(Action.SetHasDescriptors(command.descriptors))
            is DatecsDescriptorsFetcherCommands.Failed -> action(Action.DescriptorFetcherFailed(command.reason))

            is GratuityManager.Command.RequestGratuity -> action(
                Action.RequestGratuity(
                    command.transaction,
                    command.requestType,
                    command.command
                )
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
                Action.WaitForInstallment(
                    command.id,
                    command.options,
                    command.message
                )
            )
            is InstallmentManager.Command.SelectInstallment -> action(
                Action.SelectInstallment(
                    command.id,
                    command.option
                )
            )
            is InstallmentManager.Command.SetFinalAmount -> action(Action.SetFinalAmount(command.transaction))
            is InstallmentManager.Command.Failed -> action(Action.FailInstallment(command.transactionId, command.reason))

            is DatecsTransactionsInitializer.Command.RunCommand -> action(
                Action.InitTransaction(
                    command.command,
                    command.context
                )
            )
            is DatecsTransactionsInitializer.Command.RequestAuth -> action(
                Action.RequestAuth(
                    command.transactionId,
                    command.config,
                    command.response
                )
            )
            is DatecsTransactionsInitializer.Command.RequestValidation -> action(
                Action.RequestValidation(
                    command.transactionId,
                    command.config,
                    command.response
                )
            )
            is TransactionsInitializer.Command.SelectExtApp -> action(
                Action.SelectExtApp(
                    command.transactionId,
                    command
                )
            )
            is DatecsTransactionsInitializer.Command.Failed -> action(Action.InitTransactionFailed(command.reason))

            is TransactionAuthorizerReaderCommand.Failed -> action(
                Action.TransactionAuthorizerFailed(
                    command.id,
                    command.reason
                )
            )
            is TransactionAuthorizerReaderCommand.Batch -> action(
                Action.TransactionAuthorizerBatch(
                    command.id,
                    command.commands,
                    command.transactionConfig
                )
            )
            is TransactionAuthorizerReaderCommand.BatchDone -> action(Action.TransactionAuthorizerBatchDone(command.id))
            is TransactionAuthorizerReaderCommand.RunCommand -> action(
                Action.TransactionAuthorizerRunCommand(
                    command.id,
                    command.command
                )
            )

            is TransactionValidatorStateReaderCommand.SetValidated -> action(
                Action.SetTransactionValidated(
                    command.id,
                    command.payload
                )
            )
            is TransactionValidatorStateReaderCommand.Failed -> action(
                Action.SetValidationFailed(
                    command.id,
                    command.reason
                )
            )
            is TransactionValidatorStateReaderCommand.Restart -> action(
                Action.TransactionValidationRestart(
                    command.transaction,
                    command.failureReason
                )
            )

            is RemoveCardCommand.GetCardStatus -> action(Action.GetCardStatus(command.transactionId))
            is RemoveCardCommand.ShowRemoveCardMessage -> action(Action.ShowRemoveCardMessage(command))
            is RemoveCardCommand.SetCardIsRemoved -> action(Action.RemoveCard(command.transactionId))

            is TransactionReaderCommands.RequireSignature -> action(
                Action.TransactionRequireSignature(
                    command.id,
                    command.message,
                    command.merchantInfo,
                    command.payload
                )
            )
            is TransactionReaderCommands.SignatureCollected -> action(
                Action.TransactionSignatureCollected(
                    command.id,
                    command.signature
                )
            )
            is TransactionSignatureCollectorReaderCommand.Failed -> action(
                Action.TransactionSignatureFailed(
                    command.transactionId,
                    command.reason
                )
            )

            is TransactionApprovedMessageCommand.ShowApprovedMessage -> action(
                Action.ShowApprovedMessage(
                    command.transactionId,
                    command.message
                )
            )
            is TransactionApprovedMessageCommand.SetApprovedMessageShown -> action(
                Action.SetApprovedMessageShown(
                    command.transactionId
                )
            )
            is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage -> action(
                Action.ShowPaymentCanceledMessage(
                    command.transactionId,
                    command.message
                )
            )
            is ThankYouMessageCommand.ShowThankYouMessage -> action(
                Action.ShowThankYouMessage(
                    command.transactionId,
                    command.message
                )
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
                Action.UpdateSetInProgress(
                    command.commands,
                    command.context
                )
            )
            is DatecsSoftwareUpdater.Command.RunCommand -> action(Action.UpdateRunCommand(command.command))
            is DatecsSoftwareUpdater.Command.SetRebooting -> action(Action.UpdateSetRebooting(command.command))
            is DatecsSoftwareUpdater.Command.Restart -> action(Action.UpdateRestart)
            is DatecsSoftwareUpdater.Command.Reconnect -> action(Action.UpdateReconnect)
            is DatecsSoftwareUpdater.Command.RebootTimeout -> action(Action.UpdateRebootTimeout)

            is TransactionPaymentMessagesManager.Command.ContinueTransaction -> action(
                Action.UpdateTransaction(
                    command.transaction
                )
            )

            else -> !action(Action.Request(command))
        }
    }

    /**
     * Runs reduce on the current state inside state.update and logs the action with the old and
     * new states. The reducers may throw UnsupportedActionError or UnexpectedCommandError from
     * within this call. It is called directly by command and by the transport observer, and later
     * through post.
     */
    private fun action(action: Action): Boolean {
        return state.update { current ->
            reduce(current, action).also {
                // Logged for every action, including those that leave the state unchanged, so
                // ignored actions also show up in the log.
                logger.d("State: $current -> $it. Action: $action")
            }
        }
    }

    /**
     * Queues an action on the loop instead of reducing it now. mutate uses this for follow-up
     * transitions, such as replaying reader events or reporting a detached disconnect. Those then
     * run as separate updates after the current transition has been applied.
     */
    private fun post(action: Action) {
        loop.post { action(action) }
    }

    /**
     * Picks the overload that handles the action's runtime type. Action is sealed and this when is
     * an expression, so every Action subclass needs a branch here or the code does not compile.
     * Member overloads take the state as a parameter, and the ReaderState.reduce extensions take
     * it as the receiver. Both kinds return the next state, which may be the current object
     * itself.
     */
    internal fun reduce(current: ReaderState, action: Action) : ReaderState {
        return when  (action) {
            is Action.Response -> reduce(current, action)
            is Action.Request -> reduce(current, action)
            is Action.Connect -> reduce(current, action)
            is Action.InvalidTransport -> current.reduce(action)
            is Action.TransportReady -> reduce(current, action)
            is Action.TransportDisconnected -> reduce(current, action)
            is Action.CommandTimeout -> reduce(current, action)
            is Action.CommandNotSent -> reduce(current, action)
            is Action.Disconnect -> reduce(current, action)
            is Action.ConfigurationStart -> reduce(current, action)
            is Action.ConfigurationFailed -> current.reduce(action)
            is Action.ConfigurationDone -> current.reduce(action)
            is Action.FinishConfigurationCommand -> current.reduce(action)
            is Action.ConfigurationBatch -> current.reduce(action)
            is Action.ConfigurationBatchResult -> current.reduce(action)
            is Action.SetNotConfiguredState -> current.reduce(action)
            is Action.DescriptorFetcherBatch -> current.reduce(action)
            is Action.DescriptorFetcherFailed -> current.reduce(action)
            is Action.SetHasDescriptors -> current.reduce(action)
            is Action.UpdateReconnect -> reduce(current, action)
            is Action.UpdateDescriptorsBatch -> current.reduce(action)
            is Action.UpdateDescriptorsDone -> current.reduce(action)
            is Action.UpdateDescriptorsFailed -> current.reduce(action)
            is Action.StartTransaction -> current.reduce(action)
            is Action.TransactionApproved -> reduce(current, action)
            is Action.RequestGratuity -> current.reduce(action)
            is Action.SetGratuityValue -> current.reduce(action)
            is Action.FailGratuity -> current.reduce(action)
            is Action.WaitForInstallment -> current.reduce(action)
            is Action.SelectInstallment -> current.reduce(action)
            is Action.FailInstallment -> current.reduce(action)
            is Action.ShowGratuityErrorMessage -> current.reduce(action)
            is Action.SetFinalAmount -> current.reduce(action)
            is Action.InitTransaction -> current.reduce(action)
            is Action.InitTransactionFailed -> reduce(current, action)
            is Action.SelectExtApp -> current.reduce(action)
            is Action.RequestAuth -> current.reduce(action)
            is Action.RequestValidation -> current.reduce(action)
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
     * Handles every message from the reader. A state that runs a command batch, or that waits for
     * the barcode-scanner reply, first takes the response whole, before any validity check.
     * Otherwise an invalid response forces Disconnecting. A valid one is routed by its command
     * code to a handler that returns the next state, and unknown codes are only logged.
     */
    private fun reduce(
        init: ReaderState,
        request: Action.Response
    ): ReaderState {
        // Reassigned by the command-code dispatch below and returned at the end. Branches that do
        // nothing leave it as the state the response arrived in.
        var current = init

        // Responses to batched commands go straight to the state that is running the batch.
        when (current) {
            is DatecsReader.State.ConfigurationBatch -> {
                // The three collecting handlers append a response to their results only when it
                // answers request.request by sequence. In these states any other response is
                // dropped, even one with a command code the dispatch below would handle.
                return onConfigurationResponse(current, request.request, request.response)
            }
            is DatecsReader.State.FetchUpdateDescriptorsBatch -> {
                return onFetchUpdateDescriptorsResponse(current, request.request, request.response)
            }
            is DatecsDescriptorsFetcherStates -> {
                // onFetchDescriptorsResponse tells FetchDescriptorsBatch, which collects results,
                // apart from FetchDescriptorsCanceled, which turns the next matched response into
                // a decline.
                return onFetchDescriptorsResponse(current, request.request, request.response)
            }
            is DatecsReader.State.TransactionAuthBatch -> {
                // In the online-auth batch states, responses that do not answer the running
                // command are kept as events instead of dropped. Entering TransactionAuthBatchDone
                // later replays them through this method with a null request.
                return onOnlineAuthResponse(current, request.request, request.response)
            }
            is DatecsReader.State.TransactionAuthBatchStandby -> {
                return onOnlineAuthResponse(current, request.request, request.response)
            }
            is DatecsReader.State.TransactionAuthBatchWaiting -> {
                return onOnlineAuthResponse(current, request.request, request.response)
            }
            is DatecsReader.State.UpdateBatching -> {
                // A matched reply here also decides whether the reader returns to UpdateBatch or
                // to TransactionStarted, depending on whether StartTransaction arrived while the
                // command was in flight.
                return onUpdateBatchResponse(current, request.request, request.response)
            }
            is DatecsReader.State.EnableBarcodeScanner -> {
                // The barcode-scanner reply is consumed here, so its status never reaches
                // onDisplayText or the command-code dispatch below.
                return onInitBarcodeScanner(current, request.request, request.response)
            }
        }

        // Checked only after the batch states. A malformed response outside a batch disconnects
        // the reader, while the batch handlers above receive responses unfiltered and apply their
        // own checks.
        if (!request.response.isValid) {
            logger.d("Not valid command received: ${request.response}")
            return DatecsReader.State.Disconnecting
        }

        // Dispatch on the reader's command code
        when (request.response.command) {
            // onDeviceInfo reads serial, software and battery from this response. It acts only in
            // Unknown and FetchingBatteryStats, but its status and field checks can turn any state
            // into Invalid.
            257 -> {
                current = onDeviceInfo(current, request.response)
            }
            // 258 is the decimal value of 0x0102, the command mutate sends to query card presence.
            // onCardStatus accepts the reply in three waiting states and throws in most others.
            258 -> {
                current = onCardStatus(current, request.response)
            }
            // onInitTransaction accepts 1025 only in TransactionInitializing and throws
            // UnexpectedCommandError in any other state.
            1025 -> {
                current = onInitTransaction(current, request.response)
            }
            // 1027 is the decimal value of 0x0403, which mutate sends on entry to
            // TransactionCanceling and to both PIN cancel-by-app states. onTransactionCanceled
            // accepts it only in those three states.
            1027 -> {
                current = onTransactionCanceled(current, request.response)
            }
            // onCaptureGratuity reacts only while waiting for gratuity or while canceling that
            // request. Elsewhere the response is ignored.
            1029 -> {
                current = onCaptureGratuity(current, request.response)
            }
            // onPaymentAppSelected requires a valid status-0 response and the SelectingPaymentApp
            // state. Otherwise it disconnects or throws.
            1031 -> {
                current = onPaymentAppSelected(current, request.response)
            }
            // onOnlineAuthRequired moves the transaction stages before online auth into
            // TransactionConfirmedByReader, where RequestAuth is accepted.
            1153 -> {
                current = onOnlineAuthRequired(current, request.response)
            }
            // onTransactionCompleted has the widest set of source states. Its outcome depends on
            // whether the transaction was before PIN entry, in online PIN entry, in online auth,
            // or being canceled.
            1154 -> {
                current = onTransactionCompleted(current, request.response)
            }
            // onOnlinePinCompleted returns an online PIN state to TransactionAuthRequired, so
            // authorisation runs again with the PIN response.
            1155 -> {
                current = onOnlinePinCompleted(current, request.response)
            }
            1156 -> {
                current = onSelectPaymentApp(current, request.response)
            }
            // onPinEntranceStarted starts offline PIN entry from the initialised stages, and
            // online PIN entry from TransactionAuthBatchDone. Inside PinEntrance it reads the
            // attempt info for wrong-PIN handling.
            1178 -> {
                current = onPinEntranceStarted(current, request.response)
            }
            1180 -> {
                current = onPinEntranceCanceled(current, request.response)
            }
            // Carries the count of entered digits in a single byte, which every PIN state keeps up
            // to date.
            1183 -> {
                current = onPinDigitEntered(current, request.response)
            }
            1190 -> {
                current = onPinEntryScreenShown(current, request.response)
            }
            // 1281 is the decimal value of 0x0501, the display-text command mutate sends for each
            // on-screen message. onDisplayText advances the Showing and Switching states once the
            // status is 0.
            1281 -> {
                current = onDisplayText(current, request.response)
            }
            // 1285 is recognised and deliberately has no effect, so it is neither logged as
            // unknown nor changes the state.
            1285 -> {
            }
            // 33171, 33173 and 33174 share onCardPresented. They differ only in the presence state
            // recorded: inserted, swiped or contactless read.
            33171 -> {
                current = onCardPresented(current, CardPresenceState.CardInserted)
            }
            33172 -> {
                // onCardRemoved clears the card presence in the idle, initialising and remove-card
                // states, and leaves the rest unchanged.
                current = onCardRemoved(current, request.response)
            }
            33173 -> {
                current = onCardPresented(current, CardPresenceState.CardSwiped)
            }
            33174 -> {
                current = onCardPresented(current, CardPresenceState.CtlsCardRead)
            }
            // 33182, 33185 and 33186 set the reader message on an initialised transaction, but
            // only when their status is 0.
            33182 -> {
                current = onDeviceCvmRequired(current, request.response)
            }
            33185 -> {
                current = onTryOtherCard(current, request.response)
            }
            33186 -> {
                current = onTryOtherInterface(current, request.response)
            }
            // 33431 and 33432 set the charging flag on and off. Only Ready and WaitingForAmount
            // keep the change.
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
     * Only Initial and Disconnected start a connection. In any other state Connect is a no-op,
     * which keeps mutate's assertion against AttachedToTransport following itself from firing.
     */
    private fun reduce(current: ReaderState, action: Action.Connect): ReaderState {
        return when (current) {
            is ReaderState.Initial,
            is ReaderState.Disconnected -> DatecsReader.State.AttachedToTransport

            else -> current
        }
    }

    /**
     * Connecting and UpdateReconnecting both end in Unknown, the only state where GetInfo may be
     * sent. A reconnect after a software update therefore rereads the device info just as a first
     * connection does.
     */
    private fun reduce(current: ReaderState, action: Action.TransportReady): ReaderState {
        return when (current) {
            is ReaderState.Connecting,
            is DatecsReader.State.UpdateReconnecting -> DatecsReader.State.Unknown

            else -> current
        }
    }

    /**
     * Losing the transport usually ends in Disconnected, but some states survive it. Rebooting
     * moves on to UpdateApplying, and AttachedToTransport moves to Connecting, where mutate asks
     * the transport to connect. The three post-authorisation states are rebuilt with
     * isDetachedFromReader set to true so the transaction can still finish, and an approved one
     * becomes TransactionCompletedDetachedFromReader.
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
     * A second Disconnect during Disconnecting or after Disconnected keeps the state. Every other
     * state, including one in the middle of a transaction, is dropped for Disconnecting, and
     * mutate then asks the transport to disconnect.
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
     * Sends a command straight from the reducer, but only in the state that expects it: GetInfo in
     * Unknown, configuration batch commands in ConfigurationBatch, and descriptor commands in
     * their fetch batch states. A listed command in the wrong state is logged and dropped. Any
     * other command is ignored without a log, and the state itself never changes here.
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
     * A command left without an answer drops the connection from every state except Disconnected
     * and a Rebooting update. Both of those keep their state, and during a reboot only
     * UpdateRebootTimeout gives up.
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
     * Follows the same rule as CommandTimeout: a command the transport could not send disconnects
     * the reader unless it is already disconnected or rebooting.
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
     * Only NotConfigured starts configuration, and every other state ignores the request. mutate
     * then sends the barcode-scanner enable command. Its reply, matched in onInitBarcodeScanner,
     * sets the fifth capability flag and moves on to ConfigurationStarting, which shows the
     * message.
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

    // Reducer overloads: each maps one reader action onto the next state, keeps the current
    // state, or defers to throwIfConnected when the current state does not accept that action.
    private fun ReaderState.reduce(action: Action.ConfigurationBatch) = when (this) {
        is State.ConfigurationStarted -> State.ConfigurationBatch(
                info = info,
                configurationContext = configurationContext,
                commands = action.commands,
                results = listOf(),
                context = action.context
        )
        is State.ConfigurationResult -> State.ConfigurationBatch(
                info = info,
                configurationContext = configurationContext,
                commands = action.commands,
                results = listOf(),
                context = action.context
        )
        else -> this
    }

    /**
     * The collected results are not carried over. Only action.result reaches
     * ConfigurationResult.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationBatchResult) =
        when (this) {
            is State.ConfigurationBatch -> State.ConfigurationResult(
                    info = info,
                    configurationContext = configurationContext,
                    results = action.result,
                    context = action.context
            )
            else -> throwIfConnected(this, action)
        }

    /**
     * Accepted only after a batch result. It stores the named commands, the software-update
     * setting and the PIN-bypass setting, while the raw batch results are not carried forward. Any
     * other state ignores the action without throwing.
     */
    private fun ReaderState.reduce(action: Action.FinishConfigurationCommand) =
        when (this) {
            is State.ConfigurationResult -> State.ConfigurationCommunicationFinished(
                    info = info,
                    namedCommands = action.namedCommands,
                    softwareUpdate = action.softwareUpdate,
                    pinByPassSupport = action.pinByPassSupport
            )
            else -> this
        }

    /**
     * Each of the four configuration stages switches to ConfigurationFailing, which mutate shows
     * on the display. The display reply then moves it to ConfigurationFailed, the only state that
     * SetNotConfiguredState accepts. Other states ignore the failure.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationFailed) = when (this) {
        is State.ConfigurationStarted -> State.ConfigurationFailing(
                info = info,
                error = action.error,
                message = action.message
        )
        is State.ConfigurationBatch -> State.ConfigurationFailing(
                info = info,
                error = action.error,
                message = action.message
        )
        is State.ConfigurationCommunicationFinished -> State.ConfigurationFailing(
                info = info,
                error = action.error,
                message = action.message
        )
        is State.ConfigurationResult  -> State.ConfigurationFailing(
                info = info,
                error = action.error,
                message = action.message
        )
        else -> this
    }

    /**
     * Also accepted straight from ConfigurationStarted, so configuration can finish without any
     * batch. Both paths continue by fetching update descriptors with the final configuration.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationDone) = when (this) {
        is State.ConfigurationCommunicationFinished -> State.FetchUpdateDescriptors(info, action.configuration)
        is State.ConfigurationStarted -> State.FetchUpdateDescriptors(info, action.configuration)
        else -> this
    }

    /**
     * Returns a failed configuration to NotConfigured and keeps the reader info, so
     * ConfigurationStart can be tried again.
     */
    private fun ReaderState.reduce(action: Action.SetNotConfiguredState) = when (this) {
        is State.ConfigurationFailed -> State.NotConfigured(info = info)
        else -> throwIfConnected(this, action)
    }

    // Applies in any state
    private fun ReaderState.reduce(@Suppress("UNUSED_PARAMETER") action: Action.InvalidTransport) =
            State.Invalid

    /**
     * Starts with empty results. Each DatecsUpdateDescriptorsFetcher RunCommand is sent by the
     * Request reducer while this state holds, and onFetchUpdateDescriptorsResponse appends each
     * matched reply.
     */
    private fun ReaderState.reduce(action: Action.UpdateDescriptorsBatch) =
            when (this) {
                is State.FetchUpdateDescriptors -> State.FetchUpdateDescriptorsBatch(
                        commands = action.commands,
                        results = listOf(),
                        context = action.context,
                        info = info,
                        configuration = configuration
                )
                else -> throwIfConnected(this, action)
            }

    /**
     * Either fetch state, with or without a batch, ends in FetchingBatteryStats. The stats are
     * created fresh from the update status alone. mutate then sends GetInfo, and onDeviceInfo
     * fills in the battery state before the card status query.
     */
    private fun ReaderState.reduce(action: Action.UpdateDescriptorsDone) = when (this) {
        is State.FetchUpdateDescriptors -> State.FetchingBatteryStats(
                info = info,
                configuration = configuration,
                stats = CardReaderStats.create(updateStatus = action.status)
        )
        is State.FetchUpdateDescriptorsBatch -> State.FetchingBatteryStats(
                info = info,
                configuration = configuration,
                stats = CardReaderStats.create(updateStatus = action.status)
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Handled like a configuration failure: the message is shown, and the reader ends in
     * ConfigurationFailed rather than Configured.
     */
    private fun ReaderState.reduce(action: Action.UpdateDescriptorsFailed) = when (this) {
        is State.FetchUpdateDescriptors -> State.ConfigurationFailing(
                info = info,
                error = action.error,
                message = action.message
        )
        is State.FetchUpdateDescriptorsBatch -> State.ConfigurationFailing(
                info = info,
                error = action.error,
                message = action.message
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Ready, WaitingForAmount and the idle update states (started, failed, or between batch
     * commands) give way to a transaction at once. During UpdateBatching a command is in flight,
     * so the transaction is only recorded on that state. onUpdateBatchResponse then switches to
     * TransactionStarted once the reply arrives.
     */
    private fun ReaderState.reduce(action: Action.StartTransaction) = when (this) {
        is State.Ready -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.WaitingForAmount -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.UpdateStarted -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.UpdateFailed -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.UpdateBatch -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.UpdateBatching -> State.UpdateBatching(
                info,
                stats,
                configuration,
                command,
                action.transaction
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Accepted once the final amount is known. Each descriptor command is sent by the Request
     * reducer while FetchDescriptorsBatch holds, and the results start empty.
     */
    private fun ReaderState.reduce(action: Action.DescriptorFetcherBatch) = when (this) {
        is State.HasFinalAmount -> State.FetchDescriptorsBatch(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                commands = action.commands,
                results = listOf()
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Declines the transaction with a null transactionConfig, like the other declines raised
     * before online auth.
     */
    private fun ReaderState.reduce(action: Action.DescriptorFetcherFailed) = when (this) {
        is State.HasFinalAmount -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = action.reason,
                transactionConfig = null
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * If the transaction was canceled while fetching, the delivered descriptors are discarded and
     * the reason stored by CancelTransaction declines it.
     */
    private fun ReaderState.reduce(action: Action.SetHasDescriptors) = when (this) {
        is State.FetchDescriptorsCanceled -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = reason,
                transactionConfig = null
        )
        is State.FetchDescriptorsBatch -> State.HasDescriptors(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                descriptors = action.descriptors
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * The gratuity command is converted here, inside the reducer, with a fresh sequence and stored
     * in WaitingForGratuity. mutate sends it only on entry. A second request is accepted after
     * GratuityErrorMessageShown, so the amount can be asked for again after an error message.
     */
    private fun ReaderState.reduce(action: Action.RequestGratuity): ReaderState {
        // Requests for other transactions or outside a transaction keep the current state
        if (this !is TransactionReaderStates || transaction.id != action.transaction.id) return this
        return when (this) {
            is State.TransactionStarted -> State.WaitingForGratuity(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = action.transaction,
                    requestType = action.requestType,
                    command = action.command.toCroneCommand(sequence.nextValue())
            )
            is State.GratuityErrorMessageShown -> State.WaitingForGratuity(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = action.transaction,
                    requestType = action.requestType,
                    command = action.command.toCroneCommand(sequence.nextValue())
            )
            is State.TransactionDeclined -> this // Just ignore this
            // An already failing or completed transaction ignores the request too
            is TransactionReaderStates.Failing -> this
            is TransactionReaderStates.Completed -> this
            else -> throwIfConnected(this, action)
        }
    }

    /**
     * Declines with the given reason either before any gratuity was requested or after the reader
     * returned one. A mismatched id falls to throwIfConnected.
     */
    private fun ReaderState.reduce(action: Action.FailGratuity) = when {
        (this is State.TransactionStarted) && transaction.id == action.id -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = action.reason,
                transactionConfig = null
        )
        (this is State.GratuityProvided) && transaction.id == action.id -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = action.reason,
                transactionConfig = null
        )
        else                                                            -> throwIfConnected(this, action)
    }

    /**
     * Replaces the stored transaction with the one carried by the action. It is accepted straight
     * from TransactionStarted as well as after a captured gratuity.
     */
    private fun ReaderState.reduce(action: Action.SetGratuityValue) = when {
        (this is State.TransactionStarted) && transaction.id == action.transaction.id -> State.HasGratuityValue(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = action.transaction
        )
        (this is State.GratuityProvided) && transaction.id == action.transaction.id -> State.HasGratuityValue(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = action.transaction
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Only a captured gratuity with a matching id can show an error. The request type is kept so
     * the following RequestGratuity can ask again in the same way.
     */
    private fun ReaderState.reduce(action: Action.ShowGratuityErrorMessage) = when {
        this is State.GratuityProvided && transaction.id == action.id -> State.ShowingGratuityErrorMessage(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                requestType = requestType,
                error = action.error,
                message = action.message
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Declines from HasGratuityValue, the state in which installments are decided. Any other state
     * or id falls to throwIfConnected.
     */
    private fun ReaderState.reduce(action: Action.FailInstallment) = when {
        (this is State.HasGratuityValue) && transaction.id == action.id -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = action.reason,
                transactionConfig = null
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * failure starts as null. CancelTransaction may set it while the message is on screen, and
     * onDisplayText then declines instead of waiting for a selection.
     */
    private fun ReaderState.reduce(action: Action.WaitForInstallment) = when {
        this is State.HasGratuityValue && transaction.id == action.id -> State.ShowingWaitingForInstallmentMessage(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                options = action.options,
                message = action.message,
                failure = null
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Stores the chosen option. SetFinalAmount is then accepted from InstallmentSelected as well
     * as from HasGratuityValue.
     */
    private fun ReaderState.reduce(action: Action.SelectInstallment) = when {
        this is State.WaitingForInstallment && transaction.id == action.id -> State.InstallmentSelected(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                option = action.option
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Both the path without installments (HasGratuityValue) and the path with them
     * (InstallmentSelected) lead to HasFinalAmount, carrying the transaction given in the action.
     */
    private fun ReaderState.reduce(action: Action.SetFinalAmount) = when {
        (this is State.HasGratuityValue) && transaction.id == action.transaction.id -> State.HasFinalAmount(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = action.transaction
        )
        (this is State.InstallmentSelected) && transaction.id == action.transaction.id -> State.HasFinalAmount(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = action.transaction
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * The init command is built now with a fresh sequence but not sent. mutate first queries the
     * card status, and the stored command goes out only when onCardStatus has moved the state to
     * TransactionInitializing.
     */
    private fun ReaderState.reduce(action: Action.InitTransaction) = when (this) {
        is State.HasDescriptors -> State.TransactionFetchingCardState(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                descriptors = descriptors,
                context = action.context,
                command = action.command.toCroneCommand(sequence.nextValue())
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * The ext-app selection is converted to a CroneCommand here, and mutate sends it once on entry
     * to SelectingPaymentApp. The reader's reply with code 1031 then moves on to
     * PaymentAppSelected.
     */
    private fun ReaderState.reduce(action: Action.SelectExtApp) = when {
        this is State.SelectPaymentApp && transaction.id == action.id -> State.SelectingPaymentApp(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                command = action.command.toCroneCommand(sequence.nextValue()),
                descriptors = descriptors,
                context = context
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * The config and response from the action are stored for the authorisation batch. A different
     * id is rejected through throwIfConnected, just as a wrong state is.
     */
    private fun ReaderState.reduce(action: Action.RequestAuth) = when (this) {
        is State.TransactionConfirmedByReader -> when {
            transaction.id == action.id -> State.TransactionAuthRequired(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = transaction,
                    transactionConfig = action.config,
                    response = action.response
            )
            else -> throwIfConnected(this, action)
        }
        else -> throwIfConnected(this, action)
    }

    /**
     * Accepted only from TransactionCanceledByReader with a matching id. The reader is still
     * attached, so isDetachedFromReader starts as false.
     */
    private fun ReaderState.reduce(action: Action.RequestValidation) = when (this) {
        is State.TransactionCanceledByReader -> when {
            transaction.id == action.id -> State.TransactionValidating(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = transaction,
                    transactionConfig = action.config,
                    response = action.response,
                    isDetachedFromReader = false
            )
            else -> throwIfConnected(this, action)
        }
        else -> throwIfConnected(this, action)
    }

    /**
     * Declines both before the init command was sent (HasDescriptors) and after the reader
     * rejected it (TransactionInitializationFailed). In both cases transactionConfig is null.
     */
    private fun reduce(current: ReaderState, action: Action.InitTransactionFailed): ReaderState {
        return when (current) {
            is HasDescriptors -> TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                reason = action.reason
            )
            is TransactionInitializationFailed -> TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                reason = action.reason
            )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * From TransactionAuthRequired it starts the auth command batch with empty results and events.
     * From TransactionAuthCanceled it skips the batch and goes straight to validation, using the
     * stored reader event's raw data as the single response. Mismatched ids and all other states
     * are ignored, not rejected.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatch
    ): ReaderState {
        return when (current) {
            is TransactionAuthCanceled -> if (current.transaction.id == action.id) {
                TransactionValidating(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.transactionConfig,
                    listOf(current.event.rawData()),
                    false
                )
            } else {
                current
            }
            is TransactionAuthRequired -> if (current.transaction.id == action.id) {
                TransactionAuthBatch(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.transactionConfig,
                    action.commands,
                    emptyList(),
                    emptyList()
                )
            } else {
                current
            }
            else -> current
        }
    }

    /**
     * A new command may start only between commands, in TransactionAuthBatch or Standby. The
     * command is still a builder, and mutate gives it its sequence when it sends it.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand
    ): ReaderState {
        return when (current) {
            is TransactionAuthBatch -> TransactionAuthBatchWaiting(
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
            is TransactionAuthBatchStandby -> TransactionAuthBatchWaiting(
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
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Declines at once when the state is a TransactionAuthRequired with isTxStopped, or a
     * TransactionAuthCanceled. Otherwise the reader is first told to cancel through
     * TransactionCanceling, with the failure message enabled and no complete event yet. Mismatched
     * ids and non-authorizer states are ignored.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerFailed
    ): ReaderState {
        return when (current) {
            is TransactionAuthorizerState -> if (current.transaction.id == action.id) {
                if ((current is TransactionAuthRequired && current.isTxStopped) || current is TransactionAuthCanceled)
                    TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        reason = action.reason
                    )
                else
                    TransactionCanceling(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.reason,
                        showFailureMessage = true,
                        completeEvent = null
                    )
            } else {
                current
            }
            else -> current
        }
    }

    /**
     * Entering TransactionAuthBatchDone makes mutate replay the events collected during the batch.
     * A repeat in OnlinePinEntrance or in BatchDone, both of which follow a finished batch, leaves
     * the state unchanged.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerBatchDone): ReaderState {
        return when (current) {
            is TransactionAuthBatch -> TransactionAuthBatchDone(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig
            )
            is TransactionAuthBatchStandby -> TransactionAuthBatchDone(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig
            )
            is OnlinePinEntrance,
            is TransactionAuthBatchDone -> current
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Only ApprovedMessageShown with a matching id starts the card status check. mutate then sends
     * the card status query once on entry to WaitingCardStatus.
     */
    private fun reduce(current: ReaderState, action: Action.GetCardStatus): ReaderState {
        return when (current) {
            is ApprovedMessageShown -> {
                if (current.transaction.id != action.transactionId) {
                    current
                } else {
                    WaitingCardStatus(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                    )
                }
            }

            else -> current
        }
    }

    /**
     * Accepts any RemoveCardState.CardStatus state with a matching id. The command itself is
     * stored, and mutate converts it with a fresh sequence when it sends it on entry.
     */
    private fun reduce(current: ReaderState, action: Action.ShowRemoveCardMessage): ReaderState {
        return when(current) {
            is RemoveCardState.CardStatus -> {
                if(current.transaction.id == action.command.transactionId) {
                    ShowingRemoveCardMessage(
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
            }
            else -> current
        }
    }

    /**
     * The card may be reported removed at three points: after the status query, right after the
     * approved message, or after the remove-card prompt. All three lead to CardIsRemoved, where
     * the thank-you message is accepted.
     */
    private fun reduce(current: ReaderState, action: Action.RemoveCard): ReaderState {
        return when (current) {
            is CardPresentStatus -> {
                if (current.transaction.id == action.transactionId) {
                    CardIsRemoved(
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
            }

            is ApprovedMessageShown -> {
                if (current.transaction.id == action.transactionId) {
                    CardIsRemoved(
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
            }

            is RemoveCardMessageShown -> {
                if (current.transaction.id == action.transactionId) {
                    CardIsRemoved(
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
            }

            else -> current
        }
    }

    /**
     * Any Approved state with a matching id moves to DisplayApprovedMessage. mutate sends the
     * message text to the reader display, and the display reply leads on to
     * ShowingApprovedMessage.
     */
    private fun reduce(current: ReaderState, action: Action.ShowApprovedMessage): ReaderState {
        return when (current) {
            is TransactionReaderStates.Approved -> {
                if (current.transaction.id == action.transactionId) {
                    DisplayApprovedMessage(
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
            }

            else -> current
        }
    }

    /**
     * Accepted both after the display reply (ShowingApprovedMessage) and directly from an Approved
     * state, so an approved transaction can be marked as shown without the display step.
     */
    private fun reduce(current: ReaderState, action: Action.SetApprovedMessageShown): ReaderState {
        return when (current) {
            is ShowingApprovedMessage -> {
                if (current.transaction.id == action.transactionId) {
                    ApprovedMessageShown(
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
            }
            is TransactionReaderStates.Approved -> {
                if (current.transaction.id == action.transactionId) {
                    ApprovedMessageShown(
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
            }
            else -> current
        }
    }

    /**
     * The message is sent to the display by mutate. The payload and merchant info come from the
     * action rather than from the validated state.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionRequireSignature): ReaderState {
        return when (current) {
            is TransactionValidated -> SignatureCollecting(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.merchantInfo,
                action.payload,
                action.message
            )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * The reader is still attached here, so isDetachedFromReader starts as false. A later
     * TransportDisconnected rebuilds SignatureCollected with it set to true.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureCollected
    ): ReaderState {
        return when (current) {
            is SignatureCollecting -> if (current.transaction.id == action.id) {
                SignatureCollected(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.merchantInfo,
                    current.payload,
                    action.signature,
                    isDetachedFromReader = false
                )
            } else {
                current
            }
            else -> current
        }
    }

    /**
     * Any signature-collector state with the same id declines and keeps its transactionConfig,
     * unlike the declines raised before authorisation.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionSignatureFailed): ReaderState {
        return when (current) {
            is TransactionSignatureCollectorState -> if (current.transaction.id == action.id) {
                TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.reason
                )
            } else {
                current
            }
            else -> current
        }
    }

    /**
     * The outcome depends on isDetachedFromReader. A detached validation fails as
     * TransactionFailedDetachedFromReader, whose entry posts TransportDisconnected and so ends in
     * Disconnected. An attached one declines normally, so the payment-canceled message can follow.
     */
    private fun reduce(current: ReaderState, action: Action.SetValidationFailed): ReaderState {
        return when (current) {
            is TransactionValidating -> {
                if (current.transaction.id == action.id) {
                    if (current.isDetachedFromReader) {
                        TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.reason
                        )
                    } else {
                        TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            reason = action.reason
                        )
                    }
                } else {
                    current
                }
            }
            else -> current
        }
    }

    /**
     * isDetachedFromReader is carried on, so a disconnect during validation still leads to the
     * detached completion path after approval.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.SetTransactionValidated
    ): ReaderState {
        return when (current) {
            is TransactionValidating -> if (current.transaction.id == action.id) {
                TransactionValidated(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.payload,
                    current.isDetachedFromReader,
                )
            } else {
                current
            }
            else -> current
        }
    }

    /**
     * An attached reader goes back to HasFinalAmount with the action's transaction, so descriptors
     * are fetched and the transaction initialised again. A detached one fails with the action's
     * failure reason instead.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionValidationRestart): ReaderState {
        return when (current) {
            is TransactionValidating -> {
                if (current.transaction.id == action.transaction.id) {
                    if (current.isDetachedFromReader) {
                        TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.failureReason
                        )
                    } else {
                        HasFinalAmount(
                            current.info,
                            current.stats,
                            current.configuration,
                            action.transaction
                        )
                    }
                } else {
                    current
                }
            }
            else -> current
        }
    }

    /**
     * showFailureMessage decides whether the display step runs. For example, a cancel from
     * TransactionInitialized creates TransactionCanceling with false, the flag is kept through
     * TransactionCanceled into TransactionDeclined, and this reducer then goes straight to
     * PaymentCanceledMessageShown without showing anything.
     */
    private fun reduce(current: ReaderState, action: Action.ShowPaymentCanceledMessage): ReaderState {
        return when (current) {
            is TransactionDeclined -> {
                if (current.transaction.id == action.transactionId) {
                    if (current.showFailureMessage) {
                        ShowingPaymentCanceledMessage(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason,
                            action.message
                        )
                    } else {
                        PaymentCanceledMessageShown(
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
            }

            else ->  current
        }
    }

    /**
     * Only after the card is removed may the thank-you message be shown. Its display reply leads
     * to ThankYouMessageShown, where CompleteTransaction is accepted.
     */
    private fun reduce(current: ReaderState, action: Action.ShowThankYouMessage): ReaderState {
        return when (current) {
            is CardIsRemoved -> {
                if(current.transaction.id == action.transactionId) {
                    ShowingThankYouMessage(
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
            }
            else -> current
        }
    }

    /**
     * Approval is accepted after validation, or after a collected signature. isDetachedFromReader
     * is kept because CompleteTransaction reads it to choose between throwing and the detached
     * completion.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState {
        return when (current) {
            is TransactionValidated -> if (current.transaction.id == action.id) {
                TransactionApproved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.payload,
                    current.isDetachedFromReader,
                )
            } else {
                current
            }
            is SignatureCollected -> if (current.transaction.id == action.id) {
                TransactionApproved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.payload,
                    current.isDetachedFromReader,
                )
            } else {
                current
            }
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Cancels the current transaction in the way its stage allows. The reason is either applied
     * now or stored until the reply the reader owes arrives.
     */
    private fun reduce(current: ReaderState, action: Action.CancelTransaction): ReaderState {
        // A cancel outside a transaction, or for another transaction's id, is ignored rather than
        // rejected.
        if (current !is TransactionReaderStates) {
            return current
        }

        if (current.transaction.id != action.transactionId) {
            return current
        }

        // Stages with nothing pending on the reader decline at once. Stages waiting for a display,
        // card status or init reply store the reason and act on it when that reply arrives. Stages
        // where the reader runs the transaction go to TransactionCanceling, and mutate sends the
        // cancel. PIN and signature stages move to canceled-by-app states that drop the reason.
        // Unlisted states stay unchanged.
        return when (current) {
            is DatecsReader.State.TransactionStarted ->
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = action.reason
                )

            is DatecsReader.State.ShowingWaitingForInstallmentMessage ->
                DatecsReader.State.ShowingWaitingForInstallmentMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    options = current.options,
                    message = current.message,
                    failure = action.reason
                )

            is DatecsReader.State.WaitingForInstallment ->
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = action.reason
                )

            is DatecsReader.State.WaitingForGratuity ->
                DatecsReader.State.CancelingGratuityRequest(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    requestType = current.requestType,
                    reason = action.reason
                )

            is DatecsReader.State.ShowingGratuityErrorMessage ->
                DatecsReader.State.ShowingGratuityErrorMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    requestType = current.requestType,
                    error = current.error,
                    message = current.message,
                    failure = action.reason
                )

            is DatecsReader.State.GratuityErrorMessageShown ->
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = action.reason
                )

            is DatecsReader.State.FetchDescriptorsBatch ->
                DatecsReader.State.FetchDescriptorsCanceled(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    reason = action.reason
                )

            is DatecsReader.State.HasDescriptors ->
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = action.reason
                )

            is DatecsReader.State.TransactionFetchingCardState ->
                DatecsReader.State.TransactionFetchingCardState(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    descriptors = current.descriptors,
                    context = current.context,
                    command = current.command,
                    scheduledFailure = action.reason
                )

            is DatecsReader.State.TransactionInitializing ->
                DatecsReader.State.TransactionInitializing(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    descriptors = current.descriptors,
                    context = current.context,
                    command = current.command,
                    scheduledFailure = action.reason
                )

            is DatecsReader.State.TransactionInitialized ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    showFailureMessage = false,
                    reason = action.reason
                )

            is DatecsReader.State.TransactionMessageFromReader ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    showFailureMessage = false,
                    reason = action.reason
                )

            is DatecsReader.State.SelectPaymentApp ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    showFailureMessage = false,
                    reason = action.reason
                )

            is DatecsReader.State.SelectingPaymentApp ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    showFailureMessage = false,
                    reason = action.reason
                )

            is DatecsReader.State.PaymentAppSelected ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    showFailureMessage = false,
                    reason = action.reason
                )

            is DatecsReader.State.PinEntrance ->
                DatecsReader.State.PinEntranceCanceledByApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = current.digits,
                    descriptors = current.descriptors,
                    context = current.context
                )

            is DatecsReader.State.OnlinePinEntrance ->
                DatecsReader.State.OnlinePinEntranceCanceledByApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = current.digits,
                    transactionConfig = current.transactionConfig
                )

            is DatecsReader.State.SignatureCollecting ->
                DatecsReader.State.SignatureCanceled(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = current.merchantInfo,
                    payload = current.payload
                )

            else -> current
        }
    }

    /**
     * Configured and WaitingForAmount both switch to SwitchingToReady. mutate shows the message,
     * and the display reply lands in Ready. A second request while switching is ignored instead of
     * rejected.
     */
    private fun reduce(current: ReaderState, action: Action.SetReady): ReaderState =
        when (current) {
            is DatecsReader.State.Configured ->
                DatecsReader.State.SwitchingToReady(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    message = action.message
                )

            is DatecsReader.State.WaitingForAmount ->
                DatecsReader.State.SwitchingToReady(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    message = action.message
                )

            is DatecsReader.State.SwitchingToReady,
            is DatecsReader.State.SwitchingToWaitingForAmount -> current

            else -> throwIfConnected(current, action)
        }

    /**
     * The mirror of SetReady: Configured and Ready switch to SwitchingToWaitingForAmount, whose
     * display reply lands in WaitingForAmount.
     */
    private fun reduce(current: ReaderState, action: Action.SetWaitingForAmount): ReaderState =
        when (current) {
            is DatecsReader.State.Configured ->
                DatecsReader.State.SwitchingToWaitingForAmount(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    message = action.message
                )

            is DatecsReader.State.Ready ->
                DatecsReader.State.SwitchingToWaitingForAmount(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    message = action.message
                )

            is DatecsReader.State.SwitchingToReady,
            is DatecsReader.State.SwitchingToWaitingForAmount -> current

            else -> throwIfConnected(current, action)
        }

    /**
     * After a completed transaction the reader rereads its battery and card status through
     * FetchingBatteryStats, FetchingCardPresenceStats and Configured, the same steps that end
     * initial configuration.
     */
    private fun reduce(current: ReaderState, action: Action.StopTransaction): ReaderState =
        if (current !is DatecsReader.State.TransactionCompleted) {
            throwIfConnected(current, action)
        } else {
            DatecsReader.State.FetchingBatteryStats(
                info = current.info,
                configuration = current.configuration,
                stats = current.stats
            )
        }

    /**
     * Completes after the thank-you or payment-canceled message. While disconnecting or
     * disconnected the action is ignored. A detached TransactionApproved completes directly, but
     * an attached one always throws, whatever isConnected would say, because attached approvals
     * finish through the message and card-removal states.
     */
    private fun reduce(current: ReaderState, action: Action.CompleteTransaction): ReaderState =
        when (current) {
            is DatecsReader.State.ThankYouMessageShown ->
                if (current.transaction.id == action.transactionId) {
                    DatecsReader.State.TransactionCompleted(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction
                    )
                } else {
                    current
                }

            is DatecsReader.State.PaymentCanceledMessageShown ->
                if (current.transaction.id == action.transactionId) {
                    DatecsReader.State.TransactionCompleted(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction
                    )
                } else {
                    current
                }

            is DatecsReader.State.TransactionApproved ->
                if (current.transaction.id == action.transactionId) {
                    if (!current.isDetachedFromReader) {
                        throw UnsupportedActionError(current, action)
                    } else {
                        DatecsReader.State.TransactionCompletedDetachedFromReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction,
                            transactionConfig = current.transactionConfig,
                            payload = current.payload
                        )
                    }
                } else {
                    current
                }

            is DatecsReader.State.Disconnecting,
            is DatecsReader.State.Disconnected -> current

            else -> throwIfConnected(current, action)
        }

    /**
     * Only Configured may start an update. mutate shows the message, and the display reply lands
     * in UpdateStarted.
     */
    private fun reduce(current: ReaderState, action: Action.SetUpdating): ReaderState =
        if (current is DatecsReader.State.Configured) {
            DatecsReader.State.SwitchingToUpdating(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = action.message
            )
        } else {
            throwIfConnected(current, action)
        }

    /**
     * Outside Updating the action is ignored, and within it only UpdateStarted accepts it. The
     * status changes only while it is Preparing. For example, UpdateStarted with Preparing and two
     * commands becomes UpdateStarted with InProgress(empty results, those two commands, context),
     * while an UpdateStarted that is already InProgress stays as it is.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetInProgress): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateStarted) {
                throwIfConnected(current, action)
            } else {
                val statsUpd = if (current.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing) {
                    DatecsReader.State.UpdateStarted(
                        info = current.info,
                        stats = current.stats.copy(
                            updateStatus = DatecsSoftwareUpdater.Status.InProgress(
                                emptyList(),
                                action.commands,
                                action.context
                            )
                        ),
                        configuration = current.configuration
                    )
                } else {
                    current
                }

                statsUpd
            }
        }

    /**
     * The !is branch comes first, so states outside Updating ignore the failure. Only
     * UpdateStarted records it as UpdateFailed. Other UpdateReaderStates keep their state, and
     * anything else in Updating is rejected while connected.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetFailed): ReaderState =
        when (current) {
            !is ReaderState.Updating -> current
            is DatecsReader.State.UpdateStarted -> DatecsReader.State.UpdateFailed(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                error = action.error
            )

            is UpdateReaderStates -> current
            else -> throwIfConnected(current, action)
        }

    /**
     * From UpdateFailed it returns to UpdateStarted with the old stats, including their update
     * status. An UpdateStarted still in Preparing is rebuilt with the same fields, so only the
     * object changes. Every other state ignores the restart.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRestart): ReaderState =
        when (current) {
            is DatecsReader.State.UpdateStarted -> if (current.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing) {
                DatecsReader.State.UpdateStarted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration
                )
            } else {
                current
            }

            is DatecsReader.State.UpdateFailed -> DatecsReader.State.UpdateStarted(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration
            )

            else -> current
        }

    /**
     * Leaves UpdateStarted for UpdateBatch, the state in which UpdateRunCommand and
     * UpdateSetRebooting are accepted.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetBatch): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateStarted) {
                throwIfConnected(current, action)
            } else {
                DatecsReader.State.UpdateBatch(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration
                )
            }
        }

    /**
     * Each update command runs from UpdateBatch. mutate sends it once on entry to UpdateBatching,
     * and the matched reply returns the reader to UpdateBatch.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRunCommand): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateBatch) {
                throwIfConnected(current, action)
            } else {
                DatecsReader.State.UpdateBatching(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    command = action.command
                )
            }
        }

    /**
     * Leaves UpdateBatch for UpdateRebooting. mutate sends the command on entry, and the transport
     * loss that follows moves the state to UpdateApplying.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetRebooting): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateBatch) {
                throwIfConnected(current, action)
            } else {
                // The rebooting command is taken from action.command.
                DatecsReader.State.UpdateRebooting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    command = action.command
                )
            }
        }

    /**
     * Only UpdateApplying may reconnect. mutate allows Connect from UpdateApplying, and
     * TransportReady then turns UpdateReconnecting into Unknown.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateReconnect): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateApplying) {
                throwIfConnected(current, action)
            } else {
                DatecsReader.State.UpdateReconnecting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration
                )
            }
        }

    /**
     * Only a Rebooting state gives up and disconnects. Anywhere else the timeout is ignored,
     * because the timeout and not-sent reducers leave Rebooting alone.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRebootTimeout): ReaderState =
        if (current is UpdateReaderStates.Rebooting) {
            DatecsReader.State.Disconnecting
        } else {
            current
        }

    /**
     * Replaces the transaction after a reader message and returns to TransactionInitialized,
     * keeping descriptors and context. Any other state ignores it.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateTransaction): ReaderState =
        if (current is DatecsReader.State.TransactionMessageFromReader) {
            DatecsReader.State.TransactionInitialized(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = action.transaction,
                descriptors = current.descriptors,
                context = current.context
            )
        } else {
            current
        }

    /**
     * Runs the side effect of entering a state: sending a command, connecting or disconnecting, or
     * posting a follow-up action. Many branches compare with old so that a state rebuilt as the
     * same kind, such as a PIN digit update, does not send again. States without a branch do
     * nothing here.
     */
    internal fun mutate(old: ReaderState, state: ReaderState) {
        when (state) {
            is DatecsReader.State.FetchingBatteryStats -> transport.command(
                Send(ManagerReaderCommand.GetInfo.toCroneCommand(sequence.nextValue()))
            )

            is DatecsReader.State.EnableBarcodeScanner -> transport.command(
                Send(
                    DatecsReaderCommand.EnableBarcodeScanner.toCroneCommand(sequence.nextValue())
                )
            )

            is DatecsReader.State.FetchingCardPresenceStats -> {
                // 0x0102 is 258 in decimal, the code onCardStatus handles. Its reply moves
                // FetchingCardPresenceStats to Configured, which ends both configuration and
                // StopTransaction.
                val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.WaitingCardStatus -> {
                // Sent once on entry. The card status reply then turns WaitingCardStatus into
                // CardPresentStatus with the presence state it reports.
                if (old !is DatecsReader.State.WaitingCardStatus) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                    transport.command(Send(command))
                }
            }

            // Registering the observer here, on the loop, is what lets transport events reach the
            // reducers at all. Entering AttachedToTransport from itself is treated as a broken
            // transition and throws.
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
                // The display command is built from the state's message on screen 0x3, like every
                // other message shown in this method. It is sent only when entering
                // SwitchingToReady.
                if (old !is DatecsReader.State.SwitchingToReady) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                screen = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.TransactionFetchingCardState -> {
                // The card status query runs before the stored init command. onCardStatus moves
                // the state to TransactionInitializing, whose entry sends that command.
                if (old !is DatecsReader.State.TransactionFetchingCardState) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.ConfigurationStarting -> {
                // Shows the configuration message. The display reply turns ConfigurationStarting
                // into ConfigurationStarted, where configuration batches are accepted.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            screen = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.ShowingGratuityErrorMessage -> {
                // Sent only on entry. A cancel during the message rebuilds the state with a
                // failure, and this guard keeps the message from being sent twice.
                if (old !is DatecsReader.State.ShowingGratuityErrorMessage) {
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                screen = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.ConfigurationFailing -> {
                // Shows the failure message. Its display reply moves the state to
                // ConfigurationFailed.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            screen = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.SignatureCollecting -> {
                // Shows the signature prompt text given by TransactionRequireSignature.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            screen = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            // Push commands "as is"
            is DatecsReader.State.SelectingPaymentApp -> {
                if (old !is DatecsReader.State.SelectingPaymentApp) {
                    // The command already has its sequence from the SelectExtApp reducer, so it is
                    // sent unchanged.
                    transport.command(Send(state.command))
                }
            }

            is DatecsReader.State.TransactionInitializing -> {
                if (old !is DatecsReader.State.TransactionInitializing) {
                    // Sends the init command built in the InitTransaction reducer, with the
                    // sequence taken at that time.
                    transport.command(Send(state.command))
                }
            }

            is DatecsReader.State.TransactionAuthBatchWaiting -> {
                if (old !is DatecsReader.State.TransactionAuthBatchWaiting) {
                    // The state stores a builder, so the sequence is assigned at send time.
                    // onOnlineAuthResponse matches the reply against this sent command through the
                    // transport's request field.
                    transport.command(
                        Send(state.command.toCroneCommand(sequence.nextValue()))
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
                // It is sent only on entry, so a digit update while canceling sends nothing more.
                if (old !is DatecsReader.State.PinEntranceCanceledByApp &&
                    old !is DatecsReader.State.OnlinePinEntranceCanceledByApp) {
                    // Both cancel-by-app states send 0x0403. Its reply with code 1027 returns them
                    // to PinEntrance or OnlinePinEntrance through onTransactionCanceled.
                    val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.TransactionCanceling -> when (old) {
                is DatecsReader.State.TransactionCanceling -> Unit
                else -> {
                    // Sent only when entering TransactionCanceling. onTransactionCompleted
                    // rebuilds TransactionCanceling to store the complete event, and that rebuild
                    // must not send a second cancel.
                    val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.TransactionCanceled -> when (old) {
                is DatecsReader.State.TransactionCanceling -> old.completeEvent
                else -> null
            }?.let {
                // Replays a completion that arrived during canceling. For example, 1154 comes
                // while canceling and is stored as completeEvent. The cancel reply 1027 then gives
                // TransactionCanceled, and this repost of 1154 reaches onTransactionCompleted in
                // TransactionCanceled, which declines.
                post(Action.Response(null, it))
            }

            is DatecsReader.State.TransactionCompletedDetachedFromReader -> {
                if (old !is DatecsReader.State.TransactionCompletedDetachedFromReader) {
                    // Posted once on entry. The later TransportDisconnected finds no surviving
                    // branch for this state and ends in Disconnected, which removes the observer.
                    post(Action.TransportDisconnected)
                }
            }

            is DatecsReader.State.TransactionFailedDetachedFromReader -> {
                if (old !is DatecsReader.State.TransactionFailedDetachedFromReader) {
                    // Same one-time post as for the detached completion. The failure then also
                    // ends in Disconnected.
                    post(Action.TransportDisconnected)
                }
            }

            is ReaderState.Disconnecting -> transport.command(ReaderTouchV1Transport.Command.Disconnect)
            is ReaderState.Disconnected,
            is ReaderState.Invalid -> transport.state.removeObserver(transportObserver)

            is DatecsReader.State.WaitingForGratuity -> {
                if (old !is DatecsReader.State.WaitingForGratuity) {
                    // Send's second argument is false only here, while every other send uses its
                    // default.
                    transport.command(Send(state.command, false))
                }
            }

            is DatecsReader.State.CancelingGratuityRequest -> {
                if (old !is DatecsReader.State.CancelingGratuityRequest) {
                    // Sent once on entry. The next 1029 response in CancelingGratuityRequest
                    // declines with the stored reason, whatever its status.
                    val command = CommandBuilder(sequence.nextValue(), 0x0406).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                if (old !is DatecsReader.State.ShowingWaitingForInstallmentMessage) {
                    // Shows the installment prompt. The display reply leads to
                    // WaitingForInstallment, or to a decline if a cancel stored a failure in the
                    // meantime.
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                screen = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.ShowingRemoveCardMessage -> {
                if (old !is DatecsReader.State.ShowingRemoveCardMessage) {
                    // The remove-card command is converted with a fresh sequence only now. Its
                    // display reply gives RemoveCardMessageShown.
                    transport.command(Send(state.command.toCroneCommand(sequence.nextValue())))
                }
            }

            is DatecsReader.State.DisplayApprovedMessage -> {
                // Sent without an entry guard. The display reply turns DisplayApprovedMessage into
                // ShowingApprovedMessage.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            screen = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.ShowingPaymentCanceledMessage -> {
                // The display reply turns ShowingPaymentCanceledMessage into
                // PaymentCanceledMessageShown, where CompleteTransaction is accepted.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            screen = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.ShowingThankYouMessage -> {
                // The display reply turns ShowingThankYouMessage into ThankYouMessageShown, the
                // usual last step before CompleteTransaction.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(
                        buildDisplayTextPayload(
                            message = state.message,
                            screen = 0x3
                        )
                    ).build()
                transport.command(Send(command))
            }

            is DatecsReader.State.SwitchingToWaitingForAmount -> {
                if (old !is DatecsReader.State.SwitchingToWaitingForAmount) {
                    // Sent only on entry. The display reply lands in WaitingForAmount.
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                screen = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.SwitchingToUpdating -> {
                if (old !is DatecsReader.State.SwitchingToUpdating) {
                    // Sent only on entry. The display reply lands in UpdateStarted.
                    val command = CommandBuilder(sequence.nextValue(), 0x0501)
                        .data(
                            buildDisplayTextPayload(
                                message = state.message,
                                screen = 0x3
                            )
                        ).build()
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.UpdateBatching -> {
                if (old !is DatecsReader.State.UpdateBatching) {
                    // The update command is a builder, so it gets its sequence here.
                    // onUpdateBatchResponse accepts only the reply whose sequence matches it.
                    val command = state.command.toCroneCommand(sequence.nextValue())
                    transport.command(Send(command))
                }
            }

            is DatecsReader.State.UpdateRebooting -> {
                if (old !is DatecsReader.State.UpdateRebooting) {
                    // The reboot command is sent once. Afterwards the reader is expected to drop
                    // the transport, which TransportDisconnected turns into UpdateApplying.
                    val command = state.command.toCroneCommand(sequence.nextValue())
                    transport.command(Send(command))
                }
            }

            else -> {}
        }
    }

    /**
     * Reads device info from a GetInfo reply. A non-zero status, or a missing serial or software,
     * makes the reader Invalid from any state. Unknown becomes NotConfigured with freshly built
     * reader info, and FetchingBatteryStats records the battery state and moves to the card status
     * query. Other states are unchanged.
     */
    private fun onDeviceInfo(
        old: ReaderState,
        command: CroneCommand
    ): ReaderState {
        // Checked before parsing, so the fields of a failed reply are never read.
        if (command.status != 0) return DatecsReader.State.Invalid
        var old = old
        val deviceInfo = command.toDeviceInfo()
        if (deviceInfo.serial == null) return DatecsReader.State.Invalid
        if (deviceInfo.software == null) return DatecsReader.State.Invalid
        // Only two states use the info. A valid reply arriving in any other state leaves it
        // unchanged.
        when (old) {
            is DatecsReader.State.Unknown -> old = DatecsReader.State.NotConfigured(
                info = CardReaderInfo(
                    model = ReaderModel.DatecsTouchV1,
                    name = name,
                    color = ReaderColor.Unknown,
                    serial = deviceInfo.serial,
                    capabilities = ReaderCapabilities(false, true, false, true, false),
                    software = deviceInfo.software,
                )
            )

            is DatecsReader.State.FetchingBatteryStats -> old = old.let {
                // Keeps info, configuration and the other stats, replacing only the battery state.
                // Entering FetchingCardPresenceStats then sends the card status query.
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
     * Only the idle states record the charging flag. During configuration, transactions or updates
     * the event is dropped and does not change the stats.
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

    /**
     * Thrown when a reader response arrives in a state that cannot take it. Like
     * UnsupportedActionError it is an AssertionError, but it is thrown whether or not the reader
     * counts as connected.
     */
    private class UnexpectedCommandError(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")

    /**
     * A status-0 reply completes whichever message or switch the state was waiting on. The two
     * states that may hold a stored cancel check it here: the gratuity error message declines when
     * failure is set, and the installment message declines unless failure is null. Replies in
     * other states change nothing.
     */
    private fun onDisplayText(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> when (current) {
                is ConfigurationStarting -> ConfigurationStarted(current.info, current.configurationContext)
                is ConfigurationFailing -> ConfigurationFailed(current.info, current.error)
                is SwitchingToReady -> Ready(current.info, current.stats, current.configuration)
                is SwitchingToWaitingForAmount -> WaitingForAmount(current.info, current.stats, current.configuration)
                is ShowingPaymentCanceledMessage -> PaymentCanceledMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason
                )
                is DisplayApprovedMessage -> ShowingApprovedMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
                is ShowingThankYouMessage -> ThankYouMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
                is SwitchingToUpdating -> UpdateStarted(current.info, current.stats, current.configuration)

                is ShowingGratuityErrorMessage -> if (current.failure != null) TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.failure
                ) else GratuityErrorMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    current.error
                )

                is ShowingWaitingForInstallmentMessage -> if (current.failure == null) WaitingForInstallment(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.options
                ) else TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.failure
                )

                is ShowingRemoveCardMessage -> RemoveCardMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
                else -> current
            }
            else -> {
                // Any non-zero display status disconnects, even in a state that was not waiting
                // for a display reply.
                Disconnecting
            }
        }

    /**
     * Status 0 without a stored cancel gives TransactionInitialized. With a stored cancel it gives
     * TransactionCanceling, with the failure message disabled, and mutate then sends the cancel. A
     * non-zero status gives TransactionInitializationFailed, which InitTransactionFailed declines.
     */
    private fun onInitTransaction(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is TransactionInitializing -> when (command.status) {
                0 -> when (current.scheduledFailure) {
                    null -> TransactionInitialized(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.descriptors,
                        current.context
                    )
                    else -> TransactionCanceling(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.scheduledFailure,
                        false
                    )
                }
                else -> TransactionInitializationFailed(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction
                )
            }

            else -> throw UnexpectedCommandError(current, command)
        }

    /**
     * A cancel reply for a PIN canceled by the app restores the matching PIN state with its digit
     * count, so the PIN flow goes on. A reply for TransactionCanceling gives TransactionCanceled,
     * keeping the reason and the failure-message flag.
     */
    private fun onTransactionCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is PinEntranceCanceledByApp -> PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.digits,
                current.descriptors,
                current.context
            )
            is OnlinePinEntranceCanceledByApp -> OnlinePinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.digits,
                current.transactionConfig
            )
            is TransactionCanceling -> TransactionCanceled(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.reason,
                current.showFailureMessage
            )
            else -> throw UnexpectedCommandError(current, command)
        }

    /**
     * Entering PIN starts from 0 digits. The three pre-PIN stages give offline PinEntrance, and
     * TransactionAuthBatchDone gives OnlinePinEntrance. A repeat while already in PinEntrance
     * reports a wrong PIN: Retry and LastAttempt give WrongPinEntered with the last-attempt flag
     * false or true, and anything else resets the digits.
     */
    private fun onPinEntranceStarted(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> when (current) {
                is TransactionInitialized -> PinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.descriptors,
                    current.context
                )
                is TransactionMessageFromReader -> PinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.descriptors,
                    current.context
                )
                is PaymentAppSelected -> PinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.descriptors,
                    current.context
                )
                is TransactionAuthBatchDone -> OnlinePinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.transactionConfig
                )
                is PinEntrance -> when (command.toPinAttemptInfo()) {
                    PinAttemptInfo.Retry -> WrongPinEntered(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        false,
                        current.descriptors,
                        current.context
                    )
                    PinAttemptInfo.LastAttempt -> WrongPinEntered(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        true,
                        current.descriptors,
                        current.context
                    )
                    else -> PinEntrance(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        0,
                        current.descriptors,
                        current.context
                    )
                }
                else -> throw UnexpectedCommandError(current, command)
            }
            else -> {
                Disconnecting
            }
        }

    /**
     * Requires exactly one data byte. For example, a payload with the single byte 4 gives digits 4
     * in whichever of the four PIN states is current, including the cancel-by-app states, so the
     * count stays right while a cancel is pending.
     */
    private fun onPinDigitEntered(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> {
                if (command.size == 1) {
                    val digits = command[0].toInt()
                    when (current) {
                        is PinEntrance -> PinEntrance(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            digits,
                            current.descriptors,
                            current.context
                        )
                        is OnlinePinEntrance -> OnlinePinEntrance(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            digits,
                            current.transactionConfig
                        )
                        is PinEntranceCanceledByApp -> PinEntranceCanceledByApp(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            digits,
                            current.descriptors,
                            current.context
                        )
                        is OnlinePinEntranceCanceledByApp -> OnlinePinEntranceCanceledByApp(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            digits,
                            current.transactionConfig
                        )
                        else -> throw UnexpectedCommandError(current, command)
                    }
                } else {
                    // A digit event with a missing or longer payload disconnects, just as a
                    // non-zero status does.
                    Disconnecting
                }
            }
            else -> {
                Disconnecting
            }
        }

    /**
     * Offline and online PIN move to their canceled-by-reader states, keeping the digits. Any
     * other state, including the cancel-by-app ones, is unchanged.
     */
    private fun onPinEntranceCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> when (current) {
                is PinEntrance -> PinEntranceCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.descriptors,
                    current.context
                )
                is OnlinePinEntrance -> OnlinePinEntranceCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.transactionConfig
                )
                /**
                 * Handled at [onTransactionCanceled]
                 */
                is PinEntranceCanceledByApp -> current
                else -> current
            }
            else -> {
                Disconnecting
            }
        }

    /**
     * Returns from the wrong-PIN state to PinEntrance with 0 digits once the PIN screen is shown
     * again. Other states ignore the event.
     */
    private fun onPinEntryScreenShown(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> when (current) {
                is WrongPinEntered -> PinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.descriptors,
                    current.context
                )
                else -> current
            }
            else -> {
                Disconnecting
            }
        }

    /**
     * Appends the raw response only when it answers the sent command. For example, with request
     * sequence 7, a response with sequence 7 is added to results, while sequence 8, or a replayed
     * response with a null request, leaves the state unchanged.
     */
    private fun onConfigurationResponse(
        current: ConfigurationBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when (command?.sequence) {
            response.sequence -> ConfigurationBatch(
                current.info,
                current.configurationContext,
                current.commands,
                current.results + response.rawData(),
                current.context
            )
            else -> current
        }

    /**
     * Same matching rule as onConfigurationResponse. Results only grow here, and
     * UpdateDescriptorsDone discards them when it builds the stats.
     */
    private fun onFetchUpdateDescriptorsResponse(
        current: FetchUpdateDescriptorsBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when (command?.sequence) {
            response.sequence -> FetchUpdateDescriptorsBatch(
                current.info,
                current.configuration,
                current.commands,
                current.results + response.rawData(),
                context = current.context
            )
            else -> current
        }

    /**
     * A matched reply is appended to the InProgress results in the stats. The state then returns
     * to UpdateBatch for the next command, or to TransactionStarted if a transaction was recorded
     * while this command ran. Any status other than InProgress raises an AssertionError.
     */
    private fun onUpdateBatchResponse(
        current: UpdateBatching,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when (command?.sequence) {
            response.sequence -> when (val status = current.stats.updateStatus) {
                is DatecsSoftwareUpdater.Status.InProgress -> {
                    // InProgress is immutable, so a new one is built with the response added to its results
                    val newStatus = DatecsSoftwareUpdater.Status.InProgress(
                        status.results + response.rawData(),
                        status.commands,
                        status.context
                    )
                    val newStats = current.stats.copy(updateStatus = newStatus)
                    // Set only by StartTransaction during UpdateBatching. The transaction then
                    // starts with the update stats as they stand after this reply.
                    if (current.transaction != null) {
                        TransactionStarted(
                            current.info,
                            newStats,
                            current.configuration,
                            current.transaction
                        )
                    } else {
                        UpdateBatch(
                            current.info,
                            newStats,
                            current.configuration
                        )
                    }
                }
                else -> throw AssertionError("Not expected update state [$status] for current state [$current]")
            }
            else -> current
        }

    /**
     * In FetchDescriptorsBatch a matched reply is added to the results. In
     * FetchDescriptorsCanceled the first matched reply declines with the stored reason instead, so
     * a cancel takes effect once the command in flight has answered.
     */
    private fun onFetchDescriptorsResponse(
        current: DatecsDescriptorsFetcherStates,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when (command?.sequence) {
            response.sequence -> when (current) {
                is FetchDescriptorsBatch -> FetchDescriptorsBatch(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.commands,
                    current.results + response.rawData()
                )
                is FetchDescriptorsCanceled -> TransactionDeclined(
                    current.info, current.stats, current.configuration, current.transaction, null, current.reason
                )
                else -> current
            }
            else -> current
        }

    /**
     * A non-zero status disconnects. Any pre-auth stage (initialised, reader message, offline PIN,
     * PIN canceled by reader, or app selected) becomes TransactionConfirmedByReader, with the
     * payment method read from the response and its raw data as the single stored response.
     */
    private fun onOnlineAuthRequired(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            response.status != 0 -> {
                Disconnecting
            }

            current is TransactionInitialized -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is TransactionMessageFromReader -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is PinEntrance -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is PinEntranceCanceledByReader -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is PaymentAppSelected -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            // While canceling, the request is ignored. The pending cancel reply and complete event
            // decide the outcome.
            current is TransactionCanceling -> current

            else -> throw UnexpectedCommandError(current, response)
        }

    /**
     * Only an initialised transaction can be asked to choose an app. The ext-app list parsed from
     * the response is stored for the SelectExtApp step.
     */
    private fun onSelectPaymentApp(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            !response.isValid || response.status != 0 -> {
                Disconnecting
            }

            current is TransactionInitialized -> SelectPaymentApp(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                response.toExtAppsList(),
                current.descriptors,
                current.context
            )

            else -> throw UnexpectedCommandError(current, response)
        }

    /**
     * Confirms the app chosen in SelectingPaymentApp. PaymentAppSelected then accepts PIN entry,
     * online auth, completion or cancel.
     */
    private fun onPaymentAppSelected(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            !response.isValid || response.status != 0 -> {
                Disconnecting
            }

            current is SelectingPaymentApp -> PaymentAppSelected(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                current.context
            )

            else -> throw UnexpectedCommandError(current, response)
        }

    /**
     * Between commands every response is a reader event. It is added to events, and the state
     * moves to Standby until the next command or BatchDone.
     */
    private fun onOnlineAuthResponse(
        current: TransactionAuthBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        TransactionAuthBatchStandby(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.commands,
            current.results,
            current.events + response
        )

    private fun onOnlineAuthResponse(
        current: TransactionAuthBatchStandby,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        TransactionAuthBatchStandby(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.commands,
            current.results,
            current.events + response
        )

    /**
     * A response that answers the running command adds its raw data to results and returns to
     * TransactionAuthBatch for the next command. Any other response is kept as an event, and the
     * state keeps waiting for the same command.
     */
    private fun onOnlineAuthResponse(
        current: TransactionAuthBatchWaiting,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when {
            command?.sequence == response.sequence -> TransactionAuthBatch(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.commands,
                current.results + response.rawData(),
                current.events
            )

            else -> TransactionAuthBatchWaiting(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.commands,
                current.results,
                current.events + response,
                current.command
            )
        }

    /**
     * Ends or redirects the transaction depending on its stage. Pre-PIN and offline PIN stages
     * mark it canceled and go to TransactionCanceledByReader. Online PIN and a finished auth batch
     * go to validation. Canceling stores the event for later, TransactionCanceled declines,
     * validation ignores it, and TransactionAuthRequired accepts only a failure.
     */
    private fun onTransactionCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            // Stages before PIN fall back to Chip when reading the payment method. The offline PIN
            // stages below use the default reading of the response.
            current is TransactionInitialized -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is TransactionMessageFromReader -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is SelectPaymentApp -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is SelectingPaymentApp -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is PaymentAppSelected -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is PinEntrance -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is PinEntranceCanceledByReader -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            // Online PIN entry finished normally, so the transaction is not marked canceled,
            // unlike the canceled-by-reader branch below.
            current is OnlinePinEntrance -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )

            current is OnlinePinEntranceCanceledByReader -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )

            current is TransactionAuthBatchDone -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )

            // Stores the completion as completeEvent, and mutate replays it once the cancel reply
            // has produced TransactionCanceled. The three-argument showFailureMessage and reason
            // are kept unchanged.
            current is TransactionCanceling -> {
                TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason,
                    current.showFailureMessage,
                    response
                )
            }

            // Reached through the replay of the stored complete event. It declines with the cancel
            // reason and keeps the flag that decides whether the payment-canceled message is
            // shown.
            current is TransactionCanceled -> {
                TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.reason,
                    current.showFailureMessage
                )
            }

            // Validation has already started, so a late or repeated completion is ignored.
            current is TransactionValidating || current is TransactionValidated -> current

            // A completion with status 0 while authorisation is pending throws. Any other status
            // marks the transaction canceled and stores the response as the event that
            // TransactionAuthorizerBatch later validates.
            current is TransactionAuthRequired -> {
                if (response.status == 0) {
                    throw UnexpectedCommandError(current, response)
                }

                TransactionAuthCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.transactionConfig,
                    response
                )
            }

            else -> throw UnexpectedCommandError(current, response)
        }

    /**
     * Returns to TransactionAuthRequired with the PIN response, so authorisation runs again. The
     * canceled-by-reader variant passes an extra true flag, and states already validating ignore
     * the event.
     */
    private fun onOnlinePinCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            current is OnlinePinEntrance -> TransactionAuthRequired(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData())
            )

            current is OnlinePinEntranceCanceledByReader -> TransactionAuthRequired(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                true
            )

            current is TransactionValidating || current is TransactionValidated -> current

            else -> throw UnexpectedCommandError(current, response)
        }

    /**
     * A non-zero status or a payload that is not exactly one byte disconnects. The byte value 1
     * means CardInserted and any other value means NotPresented. The result goes to whichever of
     * the three query states is waiting, Disconnecting absorbs it, and any other state throws.
     */
    private fun onCardStatus(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            response.status != 0 || response.size != 1 -> {
                Disconnecting
            }

            else -> {
                val status =
                    if (response[0].toInt() == 1) CardPresenceState.CardInserted else CardPresenceState.NotPresented
                when (current) {
                    is WaitingCardStatus -> CardPresentStatus(
                        current.info,
                        current.stats.copy(status),
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                    )

                    is FetchingCardPresenceStats -> Configured(
                        current.info,
                        current.stats.copy(status),
                        current.configuration
                    )

                    is TransactionFetchingCardState -> TransactionInitializing(
                        current.info,
                        current.stats.copy(status),
                        current.configuration,
                        current.transaction,
                        current.descriptors,
                        current.context,
                        current.command,
                        current.scheduledFailure
                    )

                    is Disconnecting -> current

                    else -> throw UnexpectedCommandError(current, response)
                }
            }
        }

    /**
     * Records the presence state in the idle and initialising states without changing the state
     * kind. In any other state, such as an offline PIN or online auth state, the event is dropped.
     */
    private fun onCardPresented(current: ReaderState, state: CardPresenceState): ReaderState =
        when (current) {
            is Ready -> Ready(
                current.info,
                current.stats.copy(state),
                current.configuration
            )

            is WaitingForAmount -> WaitingForAmount(
                current.info,
                current.stats.copy(state),
                current.configuration,
            )

            is TransactionInitializing -> TransactionInitializing(
                current.info,
                current.stats.copy(state),
                current.configuration,
                current.transaction,
                current.descriptors,
                current.context,
                current.command,
                current.scheduledFailure
            )

            is TransactionInitialized -> TransactionInitialized(
                current.info,
                current.stats.copy(state),
                current.configuration,
                current.transaction,
                current.descriptors,
                current.context
            )

            is TransactionMessageFromReader -> TransactionMessageFromReader(
                current.info,
                current.stats.copy(state),
                current.configuration,
                current.transaction,
                current.message,
                current.descriptors,
                current.context
            )

            else -> current
        }

    /**
     * Status 0 reads the amount from the response, and any other status records 0. Status 9 maps
     * to Timeout, 18 to Canceled, and every other non-zero value to GeneralError. While a gratuity
     * request is being canceled, the reply declines with the stored reason whatever its status.
     */
    private fun onCaptureGratuity(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is DatecsReader.State.WaitingForGratuity -> {
                val gratuity = if (response.status == 0) {
                    response.toGratuityAmount()
                } else 0L
                val status = when (response.status) {
                    0 -> GratuityManager.GratuityStatus.Ok
                    9 -> GratuityManager.GratuityStatus.Timeout
                    18 -> GratuityManager.GratuityStatus.Canceled
                    else -> GratuityManager.GratuityStatus.GeneralError
                }
                with(current) {
                    DatecsReader.State.GratuityProvided(info, stats, configuration, transaction, requestType, gratuity, status)
                }
            }
            is DatecsReader.State.CancelingGratuityRequest -> {
                with(current) {
                    DatecsReader.State.TransactionDeclined(info, stats, configuration, transaction, null, reason)
                }
            }
            else -> current
        }
    }

    /**
     * Clears the presence to NotPresented and keeps the state kind and all its other fields.
     * States not listed ignore the removal.
     */
    private fun onCardRemoved(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is DatecsReader.State.CardPresentStatus ->
                with(current) {
                    DatecsReader.State.CardPresentStatus(info, stats.copy(cardPresenceState = CardPresenceState.NotPresented), configuration, transaction, transactionConfig, payload)
                }

            is DatecsReader.State.Ready ->
                with(current) {
                    DatecsReader.State.Ready(info, stats.copy(cardPresenceState = CardPresenceState.NotPresented), configuration)
                }

            is DatecsReader.State.WaitingForAmount ->
                with(current) {
                    DatecsReader.State.WaitingForAmount(info, stats.copy(cardPresenceState = CardPresenceState.NotPresented), configuration)
                }

            is DatecsReader.State.TransactionInitializing ->
                with(current) {
                    DatecsReader.State.TransactionInitializing(info, stats.copy(cardPresenceState = CardPresenceState.NotPresented), configuration, transaction, descriptors, context, command, scheduledFailure)
                }

            is DatecsReader.State.ShowingRemoveCardMessage ->
                with(current) {
                    DatecsReader.State.ShowingRemoveCardMessage(info, stats.copy(cardPresenceState = CardPresenceState.NotPresented), configuration, transaction, transactionConfig, payload, command)
                }

            is DatecsReader.State.RemoveCardMessageShown ->
                with(current) {
                    DatecsReader.State.RemoveCardMessageShown(info, stats.copy(cardPresenceState = CardPresenceState.NotPresented), configuration, transaction, transactionConfig, payload)
                }

            is DatecsReader.State.TransactionMessageFromReader ->
                with(current) {
                    DatecsReader.State.TransactionMessageFromReader(info, stats.copy(cardPresenceState = CardPresenceState.NotPresented), configuration, transaction, message, descriptors, context)
                }
            else -> current
        }
    }

    /**
     * Only the reply to the sent enable command counts, and other responses leave the state
     * waiting. An invalid reply disconnects. A valid one moves to ConfigurationStarting, and only
     * status 0 sets the fifth capability flag, copying the first four unchanged.
     */
    private fun onInitBarcodeScanner(current: DatecsReader.State.EnableBarcodeScanner, command: CroneCommand?, response: CroneCommand): ReaderState {
        return if (command != null && command.sequence == response.sequence) {
            if (response.isValid) {
                val info = current.info
                with(current) {
                    DatecsReader.State.ConfigurationStarting(
                            info = if (response.status == 0) {
                                info.copy(capabilities = ReaderCapabilities(
                                        info.capabilities.hasMagstripe,
                                        info.capabilities.hasContactless,
                                        info.capabilities.hasGratuitySupport,
                                        info.capabilities.isIntegratedReader,
                                        true))
                            } else {
                                info
                            },
                            message = this.message,
                            configurationContext = this.configurationContext
                    )
                }
            } else {
                DatecsReader.State.Disconnecting
            }
        } else {
            current
        }
    }

    /**
     * With status 0, an initialised transaction or one already showing a reader message gets the
     * InsertCard message. A non-zero status leaves the state unchanged.
     */
    private fun onTryOtherInterface(current: ReaderState, command: CroneCommand): ReaderState {
        return if (command.status != 0) {
            current
        } else {
            when (current) {
                is DatecsReader.State.TransactionInitialized ->
                    with(current) {
                        DatecsReader.State.TransactionMessageFromReader(
                                info,
                                stats,
                                configuration,
                                transaction,
                                TransactionPaymentMessagesManager.MessageType.InsertCard,
                                descriptors,
                                context)
                    }
                is DatecsReader.State.TransactionMessageFromReader ->
                    with(current) {
                        DatecsReader.State.TransactionMessageFromReader(
                                info,
                                stats,
                                configuration,
                                transaction,
                                TransactionPaymentMessagesManager.MessageType.InsertCard,
                                descriptors,
                                context)
                    }
                else -> current
            }
        }
    }

    /**
     * Unlike the other-interface event, this is accepted only from TransactionInitialized. A
     * message that is already showing is not replaced.
     */
    private fun onTryOtherCard(current: ReaderState, command: CroneCommand): ReaderState {
        return if (command.status != 0) {
            current
        } else {
            when (current) {
                is DatecsReader.State.TransactionInitialized ->
                    with(current) {
                        DatecsReader.State.TransactionMessageFromReader(
                                info,
                                stats,
                                configuration,
                                transaction,
                                TransactionPaymentMessagesManager.MessageType.UseAnotherCard,
                                descriptors,
                                context)
                    }
                else -> current
            }
        }
    }

    /**
     * If the same message is already showing, the current object is returned, so no new state is
     * created for a repeated event.
     */
    private fun onDeviceCvmRequired(current: ReaderState, command: CroneCommand): ReaderState {
        return if (command.status != 0) {
            current
        } else {
            when (current) {
                is DatecsReader.State.TransactionInitialized ->
                    with(current) {
                        DatecsReader.State.TransactionMessageFromReader(
                                info,
                                stats,
                                configuration,
                                transaction,
                                TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                                descriptors,
                                context)
                    }
                is DatecsReader.State.TransactionMessageFromReader ->
                    if (current.message != TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired) {
                        with(current) {
                            DatecsReader.State.TransactionMessageFromReader(
                                    info,
                                    stats,
                                    configuration,
                                    transaction,
                                    TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                                    descriptors,
                                    context)
                        }
                    } else current
                else -> current
            }
        }
    }

    @Throws(IOException::class)
    private inline fun <reified T : ReaderState> doSendIfInState(current: ReaderState, command: ReaderCommand) {
        if (current is T) {
            doSend(command)
        } else {
            logger.d("Command: $command was dropped. Condition is not met.")
        }
    }

    /**
     * Converts the command with the next sequence and asks the transport to send it. The Request
     * reducer calls it after its state check.
     */
    private fun doSend(command: ReaderCommand) {
        transport.command(ReaderTouchV1Transport.Command.Send(command.toCroneCommand(sequence.nextValue())))
    }

    /**
     * Stray actions are fatal only while connected. During Disconnecting, Disconnected,
     * AttachedToTransport or Connecting they leave the state unchanged, so late actions from a
     * torn-down session do not crash.
     */
    private fun throwIfConnected(current: ReaderState, action: Action): ReaderState {
        if (current.isConnected) {
            throw UnsupportedActionError(current, action)
        }
        return current
    }

    /**
     * Only these four states count as not connected. Every other state counts as connected,
     * including Initial, Unknown and Invalid, so throwIfConnected throws in them.
     */
    private val ReaderState.isConnected: Boolean
        get() = when (this) {
            is DatecsReader.State.Disconnecting -> false
            is DatecsReader.State.Disconnected -> false
            is DatecsReader.State.AttachedToTransport -> false
            is DatecsReader.State.Connecting -> false
            else -> true
        }

    /**
     * The inputs of the state machine. Their toString gives just the action name, plus the
     * transaction id where there is one, because action logs every action next to its states.
     */
    sealed class Action {
        object Connect : Action() {
            override fun toString(): String = "Connect"
        }

        object TransportReady : Action() {
            override fun toString(): String = "TransportReady"
        }

        /**
         * request is the command the transport paired with this response. It is null for responses
         * replayed by mutate, which therefore never match a batch request by sequence.
         */
        class Response(val request: CroneCommand?, val response: CroneCommand) : Action() {
            override fun toString(): String = "Response"
        }

        /**
         * Wraps any command that command does not map explicitly. Its reducer decides whether it
         * is sent.
         */
        class Request(val command: ReaderCommand) : Action() {
            override fun toString(): String = "Request"
        }

        object CommandTimeout : Action() {
            override fun toString(): String = "CommandTimeout"
        }

        object CommandNotSent : Action() {
            override fun toString(): String = "CommandNotSent"
        }

        object TransportDisconnected : Action() {
            override fun toString(): String = "TransportDisconnected"
        }

        object InvalidTransport : Action() {
            override fun toString(): String = "InvalidTransport"
        }

        object Disconnect : Action() {
            override fun toString(): String = "Disconnect"
        }

        class ConfigurationStart(val message: String, val context: ReaderConfigurator.ConfigurationContext) : Action() {
            override fun toString(): String = "ConfigurationStart"
        }

        class ConfigurationBatch(val commands: List<ParametrisedCommand>, val context: String) : Action() {
            override fun toString(): String = "ConfigurationBatch"
        }

        /**
         * Holds the raw reply bytes collected by the configurator. ConfigurationResult receives
         * this list, not the one accumulated in ConfigurationBatch.
         */
        class ConfigurationBatchResult(val result: List<ByteArray>, val context: String) : Action() {
            override fun toString(): String = "ConfigurationBatchResult"
        }

        class FinishConfigurationCommand(val namedCommands: Map<String, NamedCommand>,
                                         val softwareUpdate: ReaderSoftwareUpdate,
                                         val pinByPassSupport: PinByPassSupported) : Action() {
            override fun toString(): String = "FinishConfigurationCommand"
        }

        class ConfigurationFailed(val error: ReaderConfigurator.Error, val message: String) : Action() {
            override fun toString(): String = "ConfigurationFailed"
        }

        class ConfigurationDone(val configuration: ReaderConfiguration) : Action() {
            override fun toString(): String = "ConfigurationDone"
        }

        object SetNotConfiguredState : Action() {
            override fun toString(): String = "SetNotConfiguredState"
        }

        class UpdateDescriptorsBatch(val context: String, val commands: List<ParametrisedCommand>) : Action() {
            override fun toString(): String = "UpdateDescriptorsBatch"
        }

        class UpdateDescriptorsDone(val status: ReaderUpdateStatus) : Action() {
            override fun toString(): String = "UpdateDescriptorsDone"
        }

        class UpdateDescriptorsFailed(val error: ReaderConfigurator.Error, val message: String) : Action() {
            override fun toString(): String = "UpdateDescriptorsFailed [$error]"
        }

        class SetReady(val message: String) : Action() {
            override fun toString(): String = "SetReady"
        }

        class SetWaitingForAmount(val message: String) : Action() {
            override fun toString(): String = "SetWaitingForAmount"
        }

        class StartTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString(): String = "StartTransaction[${transaction.id}]"
        }

        class TransactionApproved(val id: UUID, val payload: TransactionApprovedPayload) : Action() {
            override fun toString(): String = "TransactionApproved[$id]"
        }

        class DescriptorFetcherBatch(val commands: List<ParametrisedCommand>) : Action() {
            override fun toString(): String {
                return "DescriptorFetcherBatch"
            }
        }

        class SetHasDescriptors(val descriptors: List<ByteArray>) : Action() {
            override fun toString(): String {
                return "SetHasDescriptors"
            }
        }

        class DescriptorFetcherFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "DescriptorFetcherFailed"
            }
        }

        /**
         * The gratuity command stays a builder until the reducer gives it a sequence.
         */
        class RequestGratuity(val transaction: TransactionInfo,
                              val requestType: GratuityRequestType,
                              val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String {
                return "RequestGratuity[${transaction.id}]"
            }
        }

        class ShowGratuityErrorMessage(val id: UUID,
                                       val message: String,
                                       val error: GratuityValueError) : Action() {
            override fun toString(): String {
                return "ShowGratuityErrorMessage[$id]"
            }
        }

        class FailGratuity(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "FailGratuity[$id]"
            }
        }

        class SetGratuityValue(val transaction: TransactionInfo) : Action() {
            override fun toString(): String {
                return "SetGratuityValue[${transaction.id}]"
            }
        }

        class SetFinalAmount(val transaction: TransactionInfo) : Action() {
            override fun toString(): String {
                return "SetFinalAmount[${transaction.id}]"
            }
        }

        class SelectInstallment(val id: UUID, val option: InstallmentOption) : Action() {
            override fun toString(): String {
                return "SelectInstallment[$id]"
            }
        }

        class WaitForInstallment(val id: UUID,
                                 val options: List<InstallmentOption>,
                                 val message: String) : Action() {
            override fun toString(): String {
                return "WaitForInstallment[$id]"
            }
        }

        class FailInstallment(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "FailInstallment[$id]"
            }
        }

        /**
         * The init command stays a builder until the InitTransaction reducer gives it a sequence.
         */
        class InitTransaction(val command: ParametrisedCommand.Builder,
                              val context: String) : Action() {
            override fun toString(): String {
                return "InitTransaction"
            }
        }

        class InitTransactionFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "InitTransactionFailed"
            }
        }

        class SelectExtApp(val id: UUID,
                           val command: TransactionsInitializer.Command.SelectExtApp) : Action() {
            override fun toString(): String {
                return "SelectExtApp"
            }
        }

        /**
         * response is the raw reader data that TransactionAuthRequired keeps for the authorizer.
         */
        class RequestAuth(val id: UUID,
                          val config: TransactionConfig,
                          val response: List<ByteArray>) : Action() {
            override fun toString(): String {
                return "RequestAuth[$id]"
            }
        }

        class RequestValidation(val id: UUID,
                                val config: TransactionConfig,
                                val response: List<ByteArray>) : Action() {
            override fun toString(): String {
                return "RequestValidation[$id]"
            }
        }

        class UpdateTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString(): String {
                return "UpdateTransaction"
            }
        }

        class TransactionAuthorizerBatch(val id: UUID,
                                         val commands: List<ParametrisedCommand>,
                                         val transactionConfig: TransactionConfig) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerBatch[$id]"
            }
        }

        class TransactionAuthorizerBatchDone(val id: UUID) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerBatchDone[$id]"
            }
        }

        /**
         * The command stays a builder, and mutate assigns its sequence when it sends it from
         * TransactionAuthBatchWaiting.
         */
        class TransactionAuthorizerRunCommand(val id: UUID,
                                              val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerRunCommand[$id]"
            }
        }

        class TransactionAuthorizerFailed(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerFailed[$id]"
            }
        }

        class SetTransactionValidated(val id: UUID,
                                      val payload: TransactionApprovedPayload) : Action() {
            override fun toString(): String {
                return "SetTransactionValidated[$id]"
            }
        }

        class SetValidationFailed(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "SetValidationFailed[$id]"
            }
        }

        class TransactionValidationRestart(val transaction: TransactionInfo,
                                           val failureReason: TransactionFailureReason)
            : Action() {
            override fun toString(): String {
                return "TransactionValidationRestart[${transaction.id}]"
            }
        }

        class TransactionRequireSignature(val id: UUID,
                                          val message: String,
                                          val merchantInfo: MerchantInfo,
                                          val payload: TransactionApprovedPayload) : Action() {
            override fun toString(): String {
                return "TransactionRequireSignature[$id]"
            }
        }

        class TransactionSignatureCollected(val id: UUID,
                                            val signature: Signature) : Action() {

            override fun toString(): String {
                return "TransactionSignatureCollected[$id]"
            }
        }

        class TransactionSignatureFailed(val id:UUID, val reason: TransactionFailureReason): Action(){
            override fun toString(): String {
                return "TransactionSignatureFailed[$id]"
            }
        }

        class GetCardStatus(val transactionId: UUID) : Action() {
            override fun toString(): String {
                return "GetCardStatus[$transactionId]"
            }
        }

        class ShowRemoveCardMessage(val command: RemoveCardCommand.ShowRemoveCardMessage) : Action() {
            override fun toString(): String {
                return "ShowRemoveCardMessage"
            }
        }

        class RemoveCard(val transactionId: UUID) : Action() {
            override fun toString(): String {
                return "RemoveCard[$transactionId]"
            }
        }

        class ShowApprovedMessage(val transactionId: UUID,
                                  val message: String) : Action() {
            override fun toString(): String {
                return "ShowApprovedMessage[$transactionId]"
            }
        }

        class SetApprovedMessageShown(val transactionId: UUID) : Action() {
            override fun toString(): String {
                return "SetApprovedMessageShown[$transactionId]"
            }
        }

        class ShowThankYouMessage(val transactionId: UUID,
                                  val message: String) : Action() {
            override fun toString(): String {
                return "ShowThankYouMessage[$transactionId]"
            }
        }

        class ShowPaymentCanceledMessage(val transactionId: UUID,
                                         val message: String) : Action() {
            override fun toString(): String {
                return "ShowPaymentCanceledMessage[$transactionId]"
            }
        }

        class CompleteTransaction(val transactionId: UUID) : Action() {
            override fun toString(): String {
                return "CompleteTransaction[$transactionId]"
            }
        }

        class CancelTransaction(val transactionId: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "CancelTransaction[$transactionId]"
            }
        }

        object StopTransaction : Action() {
            override fun toString(): String {
                return "StopTransaction"
            }
        }

        class SetUpdating(val message: String) : Action() {
            override fun toString(): String {
                return "SetUpdating"
            }
        }

        /**
         * The update command stays a builder, and mutate assigns its sequence when it sends it
         * from UpdateBatching.
         */
        class UpdateRunCommand(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String {
                return "UpdateRunCommand"
            }
        }

        class UpdateSetInProgress(val commands: List<ParametrisedCommand>,
                                  val context: DatecsSoftwareUpdater.UpdateContext) : Action() {

            override fun toString(): String {
                return "UpdateSetInProgress"
            }
        }

        class UpdateSetFailed(val error: UpdateReaderError) : Action() {
            override fun toString(): String {
                return "UpdateSetFailed"
            }
        }

        object UpdateSetBatch : Action() {
            override fun toString(): String {
                return "UpdateSetBatch"
            }
        }

        object UpdateRestart : Action() {
            override fun toString(): String {
                return "UpdateRestart"
            }
        }

        /**
         * The reboot command stays a builder, and mutate assigns its sequence when it sends it
         * from UpdateRebooting.
         */
        class UpdateSetRebooting(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String {
                return "UpdateSetRebooting"
            }
        }

        object UpdateReconnect : Action() {
            override fun toString(): String {
                return "UpdateReconnect"
            }
        }

        object UpdateRebootTimeout : Action() {
            override fun toString(): String {
                return "UpdateRebootTimeout"
            }
        }
    }
}
