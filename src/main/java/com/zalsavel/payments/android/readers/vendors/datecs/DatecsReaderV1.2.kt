package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.InstallmentManager
import com.zalsavel.payments.android.payment.PaymentCanceledMessageCommand
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.ThankYouMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedMessageCommand
import com.zalsavel.payments.android.payment.TransactionAuthorizerReaderCommand
import com.zalsavel.payments.android.payment.TransactionReaderCommands
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorReaderCommand
import com.zalsavel.payments.android.payment.TransactionValidatorStateReaderCommand
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.getReaders
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

/**
 * Datecs reader that turns every incoming ReaderCommand and transport event into an Action and
 * reduces it against the current ReaderState. Actions come from three sources: command(), the
 * transport observer, and post() on the events loop.
 */
internal class DatecsReaderV1(
    private val peripheral: Peripheral,
    override val name: String?,
    private val loop: EventsLoop = EventsLoop.getReaders(),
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
    private val logger = Log.getDatecsReaderV1().get(peripheral.address)

    /**
     * The state starts at initialState, which defaults to DatecsReader.State.Initial. mutate is
     * handed to the state when it is created.
     */
    private val _state = MutableState.create<ReaderState>(initialState, ::mutate)
    /**
     * Callers get a read-only view. In this class the state changes only through _state.update
     * inside action().
     */
    override val state: State<ReaderState> = _state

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

}
