package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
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
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.SequenceNumberImpl
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

/**
 * Reader for the Touch V1 device. All device traffic goes through transport, and transportObserver
 * turns changes in transport state into actions. loop defaults to the shared EventsLoop.readers,
 * so this reader shares that loop unless another one is given. name is used only as a constructor
 * value and is not read in the code above.
 */
class DatecsReaderTouchV1(
    private val name: String,
    private val loop: EventsLoop = EventsLoop.readers,
    private val transport: ReaderTouchV1Transport,
    initialState: DatecsReader.State = DatecsReader.State.Initial
) : DatecsReader {

    /**
     * Reports a state and Action pair that has no transition. Both values are in the message so
     * the pair can be found from the error alone. It is an AssertionError rather than an
     * Exception, so a handler that catches only Exception will not catch it.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    private val logger = Log.datecsReaderTouchV1

    /**
     * One instance per reader object, so two readers never share this counter.
     */
    private val sequence = SequenceNumberImpl()

    /**
     * Exposed to observers. Its value is only replaced through the mutate function that is bound
     * in init.
     */
    override val state: MutableState<ReaderState>

    init {
        // state is assigned here instead of at its declaration so that initialState and ::mutate
        // can be passed together. mutate is passed as a reference, so it does not run during
        // construction, only when the state is changed. The default initialState is
        // DatecsReader.State.Initial, and a caller can pass a different state to resume from.
        this.state = MutableState.create(initialState, ::mutate)
    }

    // Translates transport state changes into reader actions
    private val transportObserver = object : StateObserver<ReaderTouchV1Transport.State> {
        // Each transport state maps to exactly one Action, so transport events go through the same
        // path as external commands. Timeout becomes CommandTimeout, and NotSent becomes
        // CommandNotSent. Received is the only state that forwards data: the command that was sent
        // and the response that came back.
        override fun onNext(state: ReaderTouchV1Transport.State) {
            // Logged before mapping, so the raw transport state is visible even when the resulting
            // action is not supported.
            logger.d("New transport state: $state")
            when (state) {
                is ReaderTouchV1Transport.State.Ready -> action(Action.TransportReady)
                is ReaderTouchV1Transport.State.Disconnected -> action(Action.TransportDisconnected)
                is ReaderTouchV1Transport.State.Timeout -> action(Action.CommandTimeout)
                is ReaderTouchV1Transport.State.Received -> action(Action.Response(state.command, state.response))
                is ReaderTouchV1Transport.State.Invalid -> action(Action.InvalidTransport)
                is ReaderTouchV1Transport.State.NotSent -> action(Action.CommandNotSent)
            }
        }
    }

    /**
     * Sole entry point for commands from managers, configurators, updaters and payment flows. Each
     * known command is turned into an Action that carries the same fields, and the Boolean comes
     * from action() for that Action. The state itself is never changed here; all transitions go
     * through action() and the mutate reducer.
     */
    override fun command(command: ReaderCommand): Boolean {
        // Logged before dispatch, so commands that fall through to Action.Request also show up in
        // the log.
        logger.d("Command: $command")

        // Kotlin checks the is-branches from top to bottom and the first match wins. If a command
        // type ever fits more than one branch, moving branches changes which Action it becomes.
        // Any command with no branch of its own is wrapped in Action.Request rather than rejected
        // here, and its result is inverted before being returned.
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

}
