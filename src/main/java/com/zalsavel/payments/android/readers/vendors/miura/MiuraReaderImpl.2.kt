package com.zalsavel.payments.android.readers.vendors.miura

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
import com.zalsavel.payments.android.payment.vendors.miura.MiuraDescriptorsFetcher
import com.zalsavel.payments.android.payment.vendors.miura.MiuraPinEntranceManager
import com.zalsavel.payments.android.payment.vendors.miura.MiuraTransactionInitializer
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.MiuraKeyInjector

/**
 * Miura reader driven by two inputs: reader commands from callers and state changes from the
 * transport. Both are turned into an Action and passed to action(), so each Action handler sees
 * the same input whichever side it came from.
 */
class MiuraReaderImpl(
    private val peripheral: Peripheral,
    name: String,
    private val loop: EventsLoop,
    private val transport: MiuraTransport
) : MiuraReader {

    private val name = name
    /**
     * Includes the peripheral address so each reader gets its own tag, e.g. "miura_waiting_abort "
     * followed by that reader's address.
     */
    private val waitingAbortTag: String = "miura_waiting_abort " + peripheral.address

    /**
     * The reader starts in MiuraReader.State.Initial. this::mutate is handed to the state holder
     * when it is created, so it is bound to this instance.
     */
    private val _state: MutableState<ReaderState> = MutableState.create<ReaderState>(
        MiuraReader.State.Initial,
        this::mutate
    )

    /**
     * Scoped by the peripheral address so log lines from several connected readers can be told
     * apart.
     */
    private val logger = Log.getMiuraReader().get(peripheral.address)

    /**
     * The same object as _state, exposed only through the read-only State type, so callers can
     * observe it but cannot set it.
     */
    override val state: State<ReaderState> = _state

    // Translates transport state changes into reader actions.
    private val transportObserver: StateObserver<MiuraTransport.State> = object : StateObserver<MiuraTransport.State> {
        // Each transport state maps to exactly one Action. Received carries both the command and
        // its response, so the handler can pair a response with the request that caused it.
        override fun onNext(state: MiuraTransport.State) {
            // Only the class name is logged, not the state's fields, so response payloads are not
            // written to the log here.
            logger.d("New transport state: ${state.javaClass.simpleName}")
            when (state) {
                is MiuraTransport.State.Ready -> action(Action.TransportReady)
                is MiuraTransport.State.Disconnected -> action(Action.TransportDisconnected)
                is MiuraTransport.State.Timeout -> action(Action.CommandTimeout)
                is MiuraTransport.State.Received -> action(Action.Response(state.command, state.response))
                is MiuraTransport.State.Invalid -> action(Action.InvalidTransport)
                is MiuraTransport.State.NotSent -> action(Action.CommandNotSent)
            }
        }
    }

    /**
     * Dispatches a caller's command by its runtime type. Branches are checked in order and the
     * first match wins, so if one command class ever extends another, the more specific branch
     * must stay above the more general one. Any listed command returns the result of action() for
     * its mapped Action. Commands with no branch fall through to Action.Request.
     */
    override fun command(command: ReaderCommand): Boolean {
        // As with transport states, only the command's class name is logged. Fields such as key
        // injection messages, configuration batches or signatures are not written.
        logger.d("Command: ${command.javaClass.simpleName}")
        // Each branch copies the fields the Action needs out of the command. When a command gains
        // or renames a field, the matching Action constructor must change too. Several families
        // reuse similar names, such as Failed, Batch and BatchResult, under different owners, so
        // the qualified type decides which Action is used.
        return when (command) {
            is ManagerReaderCommand.Connect -> action(Action.Connect)
            is ManagerReaderCommand.Disconnect -> action(Action.Disconnect)
            is MiuraKeyInjector.Command.FetchKeyState -> action(Action.FetchKeyStatus)
            is MiuraKeyInjector.Command.SetKeyIsUpToDate -> action(Action.SetKeyIsValid)
            is MiuraKeyInjector.Command.StartKeyInjection -> action(Action.StartKeyInjection(command.message, command.config))
            is MiuraKeyInjector.Command.Batch -> action(Action.SetKeyInjectionBatch(command.commands, command.config))
            is MiuraKeyInjector.Command.BatchCommand -> action(Action.RunKeyInjectionCommand(command.command))
            is MiuraKeyInjector.Command.BatchResult -> action(Action.SetKeyInjectionBatchResult(command.results, command.config))
            is MiuraKeyInjector.Command.SetFailed -> action(Action.SetInjectionFailed(command.error))
            is ReaderConfigurator.Command.Start -> action(Action.ConfigurationStart(command.message, command.context))
            is ReaderConfigurator.Command.Batch -> action(Action.ConfigurationBatch(command.commands, command.context))
            is ReaderConfigurator.Command.BatchResult -> action(Action.ConfigurationBatchResult(command.results, command.context))
            is ReaderConfigurator.Command.FinishCommunication -> action(Action.FinishConfiguration(command.namedCommands, command.softwareUpdate, command.pinByPassSupport))
            is ReaderConfigurator.Command.SetDone -> action(Action.ConfigurationDone(command.configuration))
            is ReaderConfigurator.Command.SetFailed -> action(Action.ConfigurationFailed(command.error, command.message))
            is ReaderConfigurator.Command.SetNotConfigured -> action(Action.SetNotConfiguredState)
            is ManagerReaderCommand.SetReadyState -> action(Action.SetReady(command.message))
            is ManagerReaderCommand.SetWaitingAmount -> action(Action.SetWaitingForAmount(command.message))
            is TransactionReaderCommands.Start -> action(Action.StartTransaction(command.transaction))
            is TransactionReaderCommands.Approved -> action(Action.TransactionApproved(command.id, command.payload))
            is TransactionReaderCommands.Cancel -> action(Action.CancelTransaction(command.id, command.reason))
            is GratuityManager.Command.SetGratuityValue -> action(Action.SetGratuityValue(command.transaction))
            is InstallmentManager.Command.Failed -> action(Action.FailInstallment(command.transactionId, command.reason))
            is InstallmentManager.Command.WaitForInstallment -> action(Action.WaitForInstallment(command.id, command.options, command.message))
            is InstallmentManager.Command.SelectInstallment -> action(Action.SelectInstallment(command.id, command.option))
            is InstallmentManager.Command.SetFinalAmount -> action(Action.SetFinalAmount(command.transaction))
            is MiuraDescriptorsFetcher.Commands.RequestCard -> action(Action.RequestCard(command.transactionId, command.command, command.noResponse))
            is MiuraDescriptorsFetcher.Commands.SetHasDescriptors -> action(Action.SetHasDescriptors(command.transactionId, command.descriptors))
            is MiuraDescriptorsFetcher.Commands.WaitForCard -> action(Action.WaitForCard(command.transactionId))
            is MiuraDescriptorsFetcher.Commands.Failed -> action(Action.FailDescriptorsFetching(command.transactionId, command.reason))
            is MiuraDescriptorsFetcher.Commands.Timeout -> action(Action.RequestCardTimeout(command.transactionId, command.reason))
            is MiuraTransactionInitializer.Command.ShowReadingCardMessage -> action(Action.ShowReadingCardMessage(command.transactionId, command.message, command.cardEvent))
            is MiuraTransactionInitializer.Command.DoSoftReset -> action(Action.TransactionFetchSoftwareInfo(command.transactionId, command.events))
            is MiuraTransactionInitializer.Command.FetchInfo -> action(Action.TransactionFetchHardwareInfo(command.transactionId, command.events))
            is MiuraTransactionInitializer.Command.FetchBatteryState -> action(Action.TransactionFetchBatteryInfo(command.transactionId, command.events))
            is MiuraTransactionInitializer.Command.StartEmvTransaction -> action(Action.EmvTransactionStart(command.transactionId, command.message, command.command, command.events, command.transactionConfig))
            is MiuraTransactionInitializer.Command.StartSwipeTransaction -> action(Action.StartSwipeTransaction(command.transactionId, command.command, command.config))
            is MiuraTransactionInitializer.Command.AuthRequired -> action(Action.ShowAuthMessage(command.transactionId, command.message, command.config, command.responses))
            is MiuraTransactionInitializer.Command.SkipOnlineAuth -> action(Action.SkipOnlineAuth(command.id, command.config, command.payload))
            is MiuraTransactionInitializer.Command.Failed -> action(Action.TransactionInitFail(command.transactionId, command.reason))
            is TransactionAuthorizerReaderCommand.Failed -> action(Action.TransactionAuthorizerFailed(command.id, command.reason))
            is TransactionAuthorizerReaderCommand.Batch -> action(Action.CheckOnlinePin(command.id, command.commands, command.transactionConfig))
            is TransactionAuthorizerReaderCommand.BatchDone -> action(Action.TransactionAuthorizerBatchDone(command.id))
            is TransactionAuthorizerReaderCommand.RunCommand -> action(Action.TransactionAuthorizerRunCommand(command.id, command.command))
            is MiuraPinEntranceManager.Command.RunOnlineAuth -> action(Action.TransactionAuthorizerBatch(command.transactionId, command.commands, command.config))
            is MiuraPinEntranceManager.Command.RunOnlinePinCommand -> action(Action.RunOnlinePinCommand(command.transactionId, command.command, command.responses))
            is MiuraPinEntranceManager.Command.OnlinePinDone -> action(Action.OnlinePinDone(command.transactionId, command.responses))
            is TransactionValidatorStateReaderCommand.SetValidated -> action(Action.SetTransactionValidated(command.id, command.payload))
            is TransactionValidatorStateReaderCommand.Failed -> action(Action.SetValidationFailed(command.id, command.reason))
            is TransactionValidatorStateReaderCommand.Restart -> action(Action.TransactionValidationRestart(command.transaction, command.failureReason))
            is TransactionReaderCommands.RequireSignature -> action(Action.TransactionRequireSignature(command.id, command.message, command.merchantInfo, command.payload))
            is TransactionReaderCommands.SignatureCollected -> action(Action.TransactionSignatureCollected(command.id, command.signature))
            is TransactionSignatureCollectorReaderCommand.Failed -> action(Action.TransactionSignatureFailed(command.transactionId, command.reason))
            is TransactionApprovedMessageCommand.ShowApprovedMessage -> action(Action.ShowApprovedMessage(command.transactionId, command.message))
            is TransactionApprovedMessageCommand.SetApprovedMessageShown -> action(Action.SetApprovedMessageShown(command.transactionId))
            is RemoveCardCommand.GetCardStatus -> action(Action.GetCardStatus(command.transactionId))
            is RemoveCardCommand.ShowRemoveCardMessage -> action(Action.ShowRemoveCardMessage(command.transactionId, command.message))
            is RemoveCardCommand.SetCardIsRemoved -> action(Action.RemoveCard(command.transactionId))
            is ThankYouMessageCommand.ShowThankYouMessage -> action(Action.ShowThankYouMessage(command.transactionId, command.message))
            is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage -> action(Action.ShowPaymentCanceledMessage(command.transactionId, command.message))
            is TransactionReaderCommands.Complete -> action(Action.CompleteTransaction(command.id))
            is ManagerReaderCommand.StopTransaction -> action(Action.StopTransaction)
            else -> !action(Action.Request(command))
        }
    }

    /**
     * Carries both the current state and the rejected action in its message, e.g. "Action X is not
     * supported in state Y". It extends AssertionError, which is an Error rather than an
     * Exception, so a catch (e: Exception) around a call will not catch it.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")

}
