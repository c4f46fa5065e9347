package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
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
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.DatecsDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher
import java.util.UUID
import kotlin.reflect.KClass

/**
 * Created once, on first access, with the "DatecsReaderV2" tag.
 */
val Log.Companion.datecsReaderV2 by lazy { Log.get("DatecsReaderV2") }

/**
 * Reader state machine for this vendor. Commands from callers and state changes from the transport
 * are both turned into an Action and passed to action(). By default the transport is built from
 * the peripheral's address and given the same events loop as the reader.
 */
internal class DatecsReaderV2(
    private val peripheral: Peripheral,
    private val name: String,
    private val color: ReaderColor,
    private val loop: EventsLoop = EventsLoop.readers,
    private val transport: ReaderV2Transport = ReaderV2TransportImpl(peripheral.address, loop),
    initialState: DatecsReader.State = DatecsReader.State.Initial
) : DatecsReader {
    /**
     * Carries both the current state and the rejected action in its message. Because it extends
     * AssertionError, it is an Error and not an Exception, so a catch (e: Exception) block will
     * not stop it.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * The logger is keyed by the peripheral's address, so log lines from several connected readers
     * can be told apart.
     */
    private val logger = Log.datecsReaderV2.get(peripheral.address)

    private val sequence = SequenceNumberImpl()

    // This is the state of reader
    private val _state = MutableState.create<ReaderState>(initialState, ::mutate)

    /**
     * Callers only get the read-only State view. All changes go through _state, which was created
     * with ::mutate, so this class alone decides state transitions.
     */
    override val state: com.zalsavel.android.commons.state.State<ReaderState> = _state

    // This is an observer on transport state
    private val transportObserver = object : StateObserver<ReaderV2Transport.State> {
        // Each transport state maps to exactly one Action, so transport events go through the same
        // path as caller commands.
        override fun onNext(state: ReaderV2Transport.State) {
            // A transport state type not listed here produces no action at all. AwaitingForPower passes on its cnValue, and Received
            // passes on the command together with its response so the two can be matched.
            when (state) {
                is ReaderV2Transport.State.ConnectedToRx -> action(Action.Connected)
                is ReaderV2Transport.State.AwaitingForPower -> action(Action.AwaitingRx(state.cnValue))
                is ReaderV2Transport.State.Disconnected -> action(Action.DisconnectTransport)
                is ReaderV2Transport.State.Received -> action(Action.Response(state.command, state.response))
                is ReaderV2Transport.State.Timeout -> action(Action.CommandTimeout)
                is ReaderV2Transport.State.NotSent -> action(Action.CommandNotSent)
                else -> Unit
            }
        }
    }

    /**
     * Maps every known command type to an Action and returns the result of action() for it.
     * Branches are checked top to bottom and the first match wins. If a command object is an
     * instance of more than one listed type, only the earlier branch runs, so reordering branches
     * can change behaviour. Several branches pass a transaction id along with the payload, and
     * others pass the whole transaction or the command itself, so the reader can relate the
     * request to its transaction. Commands not listed are wrapped in Action.Request.
     */
    override fun command(command: ReaderCommand): Boolean {
        // Only the command's simple class name is logged, never its fields. This keeps payloads
        // such as encryption settings or transaction data out of the log.
        logger.d("Scheduling command ${command.javaClass.simpleName}")

        // Map Commands to Actions
        return when (command) {
            is DatecsReaderCommand.CheckSleep -> action(Action.CheckSleep)
            is ManagerReaderCommand.Connect -> action(Action.Connect)
            is ManagerReaderCommand.Disconnect -> action(Action.Disconnect)
            is ReaderCommand.WakeUp -> action(Action.WakeUp)
            is DatecsReaderCommand.SendWakeupChain -> action(Action.SendWakeupChain(command.data))
            is DatecsReaderCommand.SetupEncryption -> action(Action.SetEncryption(command.encryption))
            is DatecsReaderCommand.SetKeyIsNotValid -> action(Action.SetKeyIsInvalid)
            is ReaderConfigurator.Command.Start -> action(Action.ConfigurationStart(command.message, command.context))
            is ReaderConfigurator.Command.Batch -> action(Action.ConfigurationBatch(command.commands, command.context))
            is ReaderConfigurator.Command.BatchResult -> action(Action.ConfigurationBatchResult(command.results, command.context))
            is ReaderConfigurator.Command.FinishCommunication -> action(Action.FinishConfigurationCommand(command.namedCommands, command.softwareUpdate, command.pinByPassSupport))
            is ReaderConfigurator.Command.SetDone -> action(Action.ConfigurationDone(command.configuration))
            is ReaderConfigurator.Command.SetFailed -> action(Action.ConfigurationFailed(command.error, command.message))
            is ReaderConfigurator.Command.SetNotConfigured -> action(Action.SetNotConfiguredState)
            is DatecsUpdateDescriptorsFetcher.Command.Batch -> action(Action.UpdateDescriptorsBatch(command.context, command.commands))
            is DatecsUpdateDescriptorsFetcher.Command.Done -> action(Action.UpdateDescriptorsDone(command.status))
            is DatecsUpdateDescriptorsFetcher.Command.Failed -> action(Action.UpdateDescriptorsFailed(command.error, command.message))
            is TransactionReaderCommands.Start -> action(Action.StartTransaction(command.transaction))
            is TransactionReaderCommands.Approved -> action(Action.TransactionApproved(command.id, command.payload))
            is DatecsDescriptorsFetcherCommands.SetBatch -> action(Action.DescriptorFetcherBatch(command.commands))
            is DatecsDescriptorsFetcherCommands.SetHasDescriptors -> action(Action.SetHasDescriptors(command.descriptors))
            is DatecsDescriptorsFetcherCommands.Failed -> action(Action.DescriptorFetcherFailed(command.reason))
            is GratuityManager.Command.RequestGratuity -> action(Action.RequestGratuity(command.transaction, command.requestType, command.command))
            is GratuityManager.Command.SetGratuityValue -> action(Action.SetGratuityValue(command.transaction))
            is GratuityManager.Command.ShowErrorMessage -> action(Action.ShowGratuityErrorMessage(command.transactionId, command.message, command.error))
            is GratuityManager.Command.Failed -> action(Action.FailGratuity(command.transactionId, command.reason))
            is InstallmentManager.Command.WaitForInstallment -> action(Action.WaitForInstallment(command.id, command.options, command.message))
            is InstallmentManager.Command.SelectInstallment -> action(Action.SelectInstallment(command.id, command.option))
            is InstallmentManager.Command.SetFinalAmount -> action(Action.SetFinalAmount(command.transaction))
            is InstallmentManager.Command.Failed -> action(Action.FailInstallment(command.transactionId, command.reason))
            is DatecsTransactionsInitializer.Command.RunCommand -> action(Action.InitTransaction(command.command, command.context))
            is DatecsTransactionsInitializer.Command.RequestAuth -> action(Action.RequestAuth(command.transactionId, command.config, command.response))
            is DatecsTransactionsInitializer.Command.RequestValidation -> action(Action.RequestValidation(command.transactionId, command.config, command.response))
            is DatecsTransactionsInitializer.Command.Failed -> action(Action.InitTransactionFailed(command.reason))
            is TransactionAuthorizerReaderCommand.Failed -> action(Action.TransactionAuthorizerFailed(command.id, command.reason))
            is TransactionAuthorizerReaderCommand.Batch -> action(Action.TransactionAuthorizerBatch(command.id, command.commands, command.transactionConfig))
            is TransactionAuthorizerReaderCommand.BatchDone -> action(Action.TransactionAuthorizerBatchDone(command.id))
            is TransactionAuthorizerReaderCommand.RunCommand -> action(Action.TransactionAuthorizerRunCommand(command.id, command.command))
            is RemoveCardCommand.GetCardStatus -> action(Action.GetCardStatus(command.transactionId))
            is RemoveCardCommand.ShowRemoveCardMessage -> action(Action.ShowRemoveCardMessage(command))
            is TransactionValidatorStateReaderCommand.Failed -> action(Action.SetValidationFailed(command.id, command.reason))
            is TransactionValidatorStateReaderCommand.SetValidated -> action(Action.SetTransactionValidated(command.id, command.payload))
            is TransactionValidatorStateReaderCommand.Restart -> action(Action.TransactionValidationRestart(command.transaction, command.failureReason))
            is RemoveCardCommand.SetCardIsRemoved -> action(Action.RemoveCard(command.transactionId))
            is TransactionReaderCommands.RequireSignature -> action(Action.TransactionRequireSignature(command.id, command.message, command.merchantInfo, command.payload))
            is TransactionReaderCommands.SignatureCollected -> action(Action.TransactionSignatureCollected(command.id, command.signature))
            is TransactionSignatureCollectorReaderCommand.Failed -> action(Action.TransactionSignatureFailed(command.transactionId, command.reason))
            is TransactionApprovedMessageCommand.ShowApprovedMessage -> action(Action.ShowApprovedMessage(command.transactionId, command.message))
            is TransactionApprovedMessageCommand.SetApprovedMessageShown -> action(Action.SetApprovedMessageShown(command.transactionId))
            is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage -> action(Action.ShowPaymentCanceledMessage(command.transactionId, command.message))
            is ThankYouMessageCommand.ShowThankYouMessage -> action(Action.ShowThankYouMessage(command.transactionId, command.message))
            is TransactionReaderCommands.Complete -> action(Action.CompleteTransaction(command.id))
            is TransactionReaderCommands.Cancel -> action(Action.CancelTransaction(command.id, command.reason))
            is ManagerReaderCommand.SetReadyState -> action(Action.SetReady(command.message))
            is ManagerReaderCommand.SetWaitingAmount -> action(Action.SetWaitingForAmount(command.message))
            is ManagerReaderCommand.StopTransaction -> action(Action.StopTransaction)
            is ManagerReaderCommand.SetUpdating -> action(Action.SetUpdating(command.message))
            is DatecsSoftwareUpdater.Command.SetFailed -> action(Action.UpdateSetFailed(command.error))
            is DatecsSoftwareUpdater.Command.SetBatch -> action(Action.UpdateSetBatch)
            is DatecsSoftwareUpdater.Command.SetInProgress -> action(Action.UpdateSetInProgress(command.commands, command.context))
            is DatecsSoftwareUpdater.Command.RunCommand -> action(Action.UpdateRunCommand(command.command))
            is DatecsSoftwareUpdater.Command.SetRebooting -> action(Action.UpdateSetRebooting(command.command))
            is DatecsSoftwareUpdater.Command.Restart -> action(Action.UpdateRestart)
            is DatecsSoftwareUpdater.Command.Reconnect -> action(Action.UpdateReconnect)
            is DatecsSoftwareUpdater.Command.RebootTimeout -> action(Action.UpdateRebootTimeout)
            is TransactionPaymentMessagesManager.Command.ContinueTransaction -> action(Action.UpdateTransaction(command.transaction))
            else -> !action(Action.Request(command))
        }
    }

    /**
     * The reducer runs inside the state update, so the Request reducer sends commands from within
     * it. The log line shows both the old and the new state for every action, including ones that
     * leave the state unchanged.
     */
    private fun action(action: Action) = _state.update {
        val result = reduce(it, action)

        logger.d("State: $it -> $result Action: $action")

        result
    }

    private fun post(action: Action) {
        // The action is queued on the events loop and applied there, not on the caller's thread.
        // Callers must not expect the state to have changed when post returns.
        loop.post { action(action) }
    }

    internal fun reduce(current: ReaderState, action: Action): ReaderState {
        // Each branch smart-casts the action, so the call resolves to the private overload for
        // that exact type.
        return when (action) {
            is Action.Connect -> reduce(current, action)
            is Action.Disconnect -> reduce(current, action)
            is Action.DisconnectTransport -> reduce(current, action)
            is Action.Connected -> reduce(current, action)
            is Action.AwaitingRx -> reduce(current, action)
            is Action.Request -> reduce(current, action)
            is Action.Response -> reduce(current, action)
            is Action.SetEncryption -> reduce(current, action)
            is Action.SetKeyIsInvalid -> reduce(current, action)
            is Action.CommandTimeout -> reduce(current, action)
            is Action.CommandNotSent -> reduce(current, action)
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
            is Action.WakeUp -> reduce(current, action)
            is Action.SendWakeupChain -> reduce(current, action)
            is Action.TransactionAuthorizerBatch -> reduce(current, action)
            is Action.TransactionAuthorizerBatchDone -> reduce(current, action)
            is Action.TransactionAuthorizerRunCommand -> reduce(current, action)
            is Action.GetCardStatus -> reduce(current, action)
            is Action.ShowRemoveCardMessage -> reduce(current, action)
            is Action.SetTransactionValidated -> reduce(current, action)
            is Action.TransactionValidationRestart -> reduce(current, action)
            is Action.SetValidationFailed -> reduce(current, action)
            is Action.RemoveCard -> reduce(current, action)
            is Action.TransactionRequireSignature -> reduce(current, action)
            is Action.TransactionSignatureCollected -> reduce(current, action)
            is Action.TransactionSignatureFailed -> reduce(current, action)
            is Action.ShowApprovedMessage -> reduce(current, action)
            is Action.SetApprovedMessageShown -> reduce(current, action)
            is Action.ShowPaymentCanceledMessage -> reduce(current, action)
            is Action.ShowThankYouMessage -> reduce(current, action)
            is Action.CompleteTransaction -> reduce(current, action)
            is Action.CancelTransaction -> reduce(current, action)
            is Action.SetReady -> reduce(current, action)
            is Action.SetWaitingForAmount -> reduce(current, action)
            is Action.StopTransaction -> reduce(current, action)
            is Action.CheckSleep -> reduce(current, action)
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
    }

    private fun reduce(current: ReaderState, action: Action.Connect): ReaderState {
        // Connect only resets a reader that is Initial or Disconnected. A reader that is already
        // connecting or connected keeps its state.
        return if (current is ReaderState.Initial || current is ReaderState.Disconnected) {
            DatecsReader.State.AttachedToTransport
        } else {
            current
        }
    }

    private fun reduce(current: ReaderState, action: Action.CheckSleep): ReaderState {
        // Only DeepSleep reacts to CheckSleep, by starting a new connection. Any other state
        // returns unchanged.
        return if (current is DatecsReader.State.DeepSleep) DatecsReader.State.Connecting else current
    }

    private fun reduce(current: ReaderState, action: Action.Disconnect): ReaderState {
        // Disconnect is idempotent. Initial, Disconnecting and Disconnected are left as they are,
        // so repeated requests do not restart the teardown. forceClose plays no part in this
        // reducer.
        return if (current !is ReaderState.Initial && current !is ReaderState.Disconnecting
                && current !is ReaderState.Disconnected) {
            DatecsReader.State.Disconnecting
        } else {
            current
        }
    }

    // Transaction states keep their data and are flagged as reconnected when the transport drops
    private fun reduce(current: ReaderState, action: Action.DisconnectTransport): ReaderState {
        // Only these branches survive a transport drop. A reboot during an update resumes as
        // UpdateApplying with the same info, stats and configuration. An approved transaction
        // becomes TransactionCompletedDetachedFromReader. Every other state, Disconnecting
        // included, falls to Disconnected.
        return when (current) {
            is UpdateReaderStates.Rebooting -> DatecsReader.State.UpdateApplying(
                    current.info, current.stats, current.configuration)
            is DatecsReader.State.AttachedToTransport -> DatecsReader.State.Connecting
            is DatecsReader.State.FallingInSleep -> DatecsReader.State.DeepSleep
            is DatecsReader.State.TransactionValidating -> DatecsReader.State.TransactionValidating(
                    current.info, current.stats, current.configuration, current.transaction,
                    current.transactionConfig, current.response, true)
            is DatecsReader.State.TransactionValidated -> DatecsReader.State.TransactionValidated(
                    current.info, current.stats, current.configuration, current.transaction,
                    current.transactionConfig, current.payload, true)
            is DatecsReader.State.SignatureCollected -> DatecsReader.State.SignatureCollected(
                    current.info, current.stats, current.configuration, current.transaction,
                    current.transactionConfig, current.merchantInfo, current.payload,
                    current.signature, true)
            is DatecsReader.State.TransactionApproved -> DatecsReader.State.TransactionCompletedDetachedFromReader(
                    current.info, current.stats, current.configuration, current.transaction,
                    current.transactionConfig, current.payload)
            else -> DatecsReader.State.Disconnected
        }
    }

    private fun reduce(current: ReaderState, action: Action.Connected): ReaderState {
        // Connecting is compared with == while the other states use is. Every accepted Connected
        // lands in Unauthorized, so pairing starts again from StartPairing after each reconnect,
        // wake-up or update reconnect. All other states ignore it.
        return if (current == DatecsReader.State.Connecting
                || current is DatecsReader.State.Sleeping || current is DatecsReader.State.AwaitingAwake
                || current is DatecsReader.State.UpdateReconnecting) {
            DatecsReader.State.Unauthorized
        } else {
            current
        }
    }

    private fun reduce(current: ReaderState, action: Action.AwaitingRx): ReaderState {
        // WakingUp and Rebooting ignore AwaitingRx. Connecting moves to Sleeping and keeps the
        // cnData. Any other state, even mid-transaction, becomes FallingInSleep. A later
        // DisconnectTransport then turns it into DeepSleep, and CheckSleep turns DeepSleep into
        // Connecting.
        return when (current) {
            is ReaderState.WakingUp, is UpdateReaderStates.Rebooting -> current
            is DatecsReader.State.Connecting -> DatecsReader.State.Sleeping(action.cnData)
            else -> DatecsReader.State.FallingInSleep
        }
    }

    // Commands are only sent when the reader is in the state they belong to, otherwise dropped
    private fun reduce(current: ReaderState, action: Action.Request): ReaderState {
        // The pairing commands must follow this order, each gated on the state the previous step
        // produces: StartPairing in Unauthorized, ShareConfirm in PairingStarted, ShareNonce in
        // ConfirmShared, DisplayCheckValue in NonceShared, then FinalizeBonding in
        // CheckValueConfirmed. Command types not listed here match no branch, so they are neither
        // sent nor logged.
        when (action.command) {
            is DatecsReaderCommand.StartPairing -> {
                val command = action.command
                if (current !is DatecsReader.State.Unauthorized) {
                    logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsReaderCommand.ShareConfirm -> {
                val command = action.command
                if (current !is DatecsReader.State.PairingStarted) {
                    logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsReaderCommand.ShareNonce -> {
                val command = action.command
                if (current !is DatecsReader.State.ConfirmShared) {
                    logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsReaderCommand.DisplayCheckValue -> {
                val command = action.command
                if (current !is DatecsReader.State.NonceShared) {
                    logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsReaderCommand.FinalizeBonding -> {
                val command = action.command
                if (current !is DatecsReader.State.CheckValueConfirmed) {
                    logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is ManagerReaderCommand.GetInfo -> {
                val command = action.command
                // GetInfo is only sent while the reader state is still Unknown.
                if (current !is ReaderState.Unknown) {
                    logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is ReaderConfigurator.Command.BatchCommand -> {
                val command = action.command
                // A configuration batch is sent only while the state is ConfigurationBatch. A
                // batch arriving after that state has moved on is dropped.
                if (current !is DatecsReader.State.ConfigurationBatch) {
                    logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> {
                val command = action.command
                if (current !is DatecsReader.State.FetchUpdateDescriptorsBatch) {
                    logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsDescriptorsFetcherCommands.RunCommand -> {
                val command = action.command
                if (current !is DatecsReader.State.FetchDescriptorsBatch) {
                    logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
        }
        // A Request never changes the state. Any transition comes later from the action that
        // carries the command's outcome.
        return current
    }

    /**
     * Batch states take every response before the command code is looked at. A reply that is part
     * of a batch is therefore never dispatched as an unsolicited event, whatever its command
     * value.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.Response
    ): ReaderState {
        // The three online-auth states all share one handler, so a response reaches it whether the
        // batch is active, on standby or waiting.
        return when (current) {
            is State.ConfigurationBatch -> onConfigurationResponse(
                current,
                action.request,
                action.response
            )
            is State.FetchUpdateDescriptorsBatch -> onFetchUpdateDescriptorsResponse(
                current,
                action.request,
                action.response
            )
            is DatecsDescriptorsFetcherStates -> onFetchDescriptorsResponse(
                current,
                action.request,
                action.response
            )
            is State.TransactionAuthBatch -> current.onOnlineAuthResponse(
                action.request,
                action.response
            )
            is State.TransactionAuthBatchStandby -> current.onOnlineAuthResponse(
                action.request,
                action.response
            )
            is State.TransactionAuthBatchWaiting -> current.onOnlineAuthResponse(
                action.request,
                action.response
            )
            is State.UpdateBatching -> onUpdateBatchResponse(
                current,
                action.request,
                action.response
            )
            else -> {
                // Only valid responses are dispatched by command. Any invalid response, in any
                // state not handled above, tears the connection down.
                if (action.response.isValid) {
                    // Dispatch on the command code sent by the reader
                    when (action.response.command) {
                        257 -> onDeviceInfo(
                            current,
                            action.response
                        )
                        258 -> current.onCardStatus(
                            action.response
                        )
                        1025 -> onInitTransaction(
                            current,
                            action.response
                        )
                        1027 -> onTransactionCanceled(
                            current,
                            action.response
                        )
                        1029 -> current.onCaptureGratuity(
                            action.response
                        )
                        1153 -> current.onOnlineAuthRequired(
                            action.response
                        )
                        1154 -> current.onTransactionCompleted(
                            action.response
                        )
                        1155 -> current.onOnlinePinCompleted(
                            action.response
                        )
                        1178 -> onPinEntranceStarted(
                            current,
                            action.response
                        )
                        1180 -> onPinEntranceCanceled(
                            current,
                            action.response
                        )
                        1183 -> onPinDigitEntered(
                            current,
                            action.response
                        )
                        1281 -> onDisplayText(
                            current,
                            action.response
                        )
                        2049 -> onStartPairing(
                            current,
                            action.response
                        )
                        2050 -> onConfirmShared(
                            current,
                            action.response
                        )
                        2051 -> onNonceShared(
                            current,
                            action.response
                        )
                        2052 -> onDisplayCheckValue(
                            current,
                            action.response
                        )
                        2053 -> onFinalizeBonding(
                            current,
                            action.response
                        )
                        32932 -> onCompletePairing(
                            current,
                            action.response
                        )
                        // Codes 33171, 33173 and 33174 all go to the same handler and differ only
                        // in the CardPresenceState passed. Card removal has its own handler and
                        // receives the full response.
                        33171 -> current.onCardPresented(
                            CardPresenceState.CardInserted
                        )
                        33172 -> current.onCardRemoved(
                            action.response
                        )
                        33173 -> current.onCardPresented(
                            CardPresenceState.CardSwiped
                        )
                        33174 -> current.onCardPresented(
                            CardPresenceState.CtlsCardRead
                        )
                        33185 -> onTryOtherCard(
                            current,
                            action.response
                        )
                        33186 -> onTryOtherInterface(
                            current,
                            action.response
                        )
                        33182 -> onDeviceCvmRequired(
                            current,
                            action.response
                        )
                        // Codes 33431 and 33432 share one handler, with true for the first and
                        // false for the second.
                        33431 -> onChargeStateChanged(
                            current,
                            true
                        )
                        33432 -> onChargeStateChanged(
                            current,
                            false
                        )
                        else -> {
                            // An unknown code is logged at error level and leaves the state as it
                            // was, so a command the reader adds later does not drop the
                            // connection.
                            logger.e("Unknown command received: ${action.response}")
                            current
                        }
                    }
                } else {
                    // This is the one path where response content alone leads to Disconnecting.
                    logger.d("Not valid command received: ${action.response}")
                    State.Disconnecting
                }
            }
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetEncryption
    ): ReaderState {
        // From Unauthorized, the key is verified first (VerifyKey). No command is sent on this
        // path.
        return when (current) {
            is State.Unauthorized -> State.VerifyKey(action.encryption)
            is State.PairingFinished -> {
                // This reducer has a side effect. It sends the Encrypt command to the transport
                // before returning, so the command goes out even though the resulting state is
                // Unknown rather than a pairing or encryption state.
                transport.command(
                    ReaderV2Transport.Command.Encrypt(action.encryption)
                )
                State.Unknown
            }
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetKeyIsInvalid
    ): ReaderState {
        // A key can only be marked invalid from Unauthorized. Any other state goes through
        // throwIfConnected.
        return when (current) {
            is State.Unauthorized -> State.Invalid
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.CommandTimeout
    ): ReaderState {
        // While Disconnected or Rebooting, a timeout leaves the state as is. From any other state,
        // the timeout starts a disconnect.
        return when (current) {
            is ReaderState.Disconnected,
            is UpdateReaderStates.Rebooting -> current
            else -> State.Disconnecting
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.CommandNotSent
    ): ReaderState {
        // Same rule as for a timeout. A command that could not be sent is not ignored unless the
        // reader is already Disconnected or Rebooting.
        return when (current) {
            is ReaderState.Disconnected,
            is UpdateReaderStates.Rebooting -> current
            else -> State.Disconnecting
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationStart
    ): ReaderState {
        return when (current) {
            is State.NotConfigured -> State.ConfigurationStarting(
                current.info,
                action.message,
                action.context
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationBatch
    ): ReaderState {
        // A new batch can start right after configuration starts, or after the previous batch's
        // result. The list of collected responses always starts empty.
        return when (current) {
            is State.ConfigurationStarted -> State.ConfigurationBatch(
                current.info,
                current.configurationContext,
                action.commands,
                emptyList(),
                action.context
            )
            is State.ConfigurationResult -> State.ConfigurationBatch(
                current.info,
                current.configurationContext,
                action.commands,
                emptyList(),
                action.context
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationFailed
    ): ReaderState {
        return when (current) {
            is State.ConfigurationStarted -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            is State.ConfigurationBatch -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            is State.ConfigurationCommunicationFinished -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            is State.ConfigurationResult -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.FinishConfigurationCommand
    ): ReaderState {
        // Only a ConfigurationResult can finish configuration communication. From any other state
        // the action is ignored, not passed to throwIfConnected.
        return when (current) {
            is State.ConfigurationResult -> State.ConfigurationCommunicationFinished(
                current.info,
                action.namedCommands,
                action.softwareUpdate,
                action.pinByPassSupport
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationDone
    ): ReaderState {
        // ConfigurationDone is accepted straight from ConfigurationStarted, so a configuration
        // with no batches skips the batch and result states entirely.
        return when (current) {
            is State.ConfigurationCommunicationFinished -> State.FetchUpdateDescriptors(
                current.info,
                action.configuration
            )
            is State.ConfigurationStarted -> State.FetchUpdateDescriptors(
                current.info,
                action.configuration
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationBatchResult
    ): ReaderState {
        return when (current) {
            is State.ConfigurationBatch -> State.ConfigurationResult(
                current.info,
                current.configurationContext,
                action.result,
                action.context
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetNotConfiguredState
    ): ReaderState {
        return when (current) {
            is State.ConfigurationFailed -> State.NotConfigured(current.info)
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.UpdateDescriptorsBatch
    ): ReaderState {
        // The batch keeps the configuration carried by FetchUpdateDescriptors and starts with an
        // empty list of responses.
        return when (current) {
            is State.FetchUpdateDescriptors -> State.FetchUpdateDescriptorsBatch(
                current.info,
                current.configuration,
                action.commands,
                emptyList(),
                action.context
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.UpdateDescriptorsDone
    ): ReaderState {
        // Descriptors can finish with or without a batch. Both paths build fresh CardReaderStats
        // from the reported status only.
        return when (current) {
            is State.FetchUpdateDescriptors -> State.FetchingBatteryStats(
                current.info,
                current.configuration,
                CardReaderStats.create(updateStatus = action.status)
            )
            is State.FetchUpdateDescriptorsBatch -> State.FetchingBatteryStats(
                current.info,
                current.configuration,
                CardReaderStats.create(updateStatus = action.status)
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.UpdateDescriptorsFailed
    ): ReaderState {
        // A descriptor fetch failure is reported as a configuration failure, so it follows the
        // same failing path as the configuration steps.
        return when (current) {
            is State.FetchUpdateDescriptors -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            is State.FetchUpdateDescriptorsBatch -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.StartTransaction
    ): ReaderState {
        // A transaction may start while an update is started, failed or batched. It then replaces
        // the update state.
        return when (current) {
            is State.Ready -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.WaitingForAmount -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.UpdateStarted -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.UpdateFailed -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.UpdateBatch -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.UpdateBatching -> State.UpdateBatching(
                current.info,
                current.stats,
                current.configuration,
                current.command,
                action.transaction
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.DescriptorFetcherBatch
    ): ReaderState {
        // Descriptor fetching begins only after a final amount is known. The list of received
        // responses starts empty.
        return when (current) {
            is State.HasFinalAmount -> State.FetchDescriptorsBatch(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.commands,
                emptyList()
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.DescriptorFetcherFailed
    ): ReaderState {
        // A failed descriptor fetch declines the transaction. The fifth argument is null here and
        // in every other decline built in this class.
        return when (current) {
            is State.HasFinalAmount -> State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                action.reason
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetHasDescriptors
    ): ReaderState {
        // Descriptors that arrive after a cancel are discarded. The transaction is declined with
        // the reason stored at cancel time, not with anything taken from the action.
        return when (current) {
            is State.FetchDescriptorsCanceled -> State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                current.reason
            )
            is State.FetchDescriptorsBatch -> State.HasDescriptors(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.descriptors
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.RequestGratuity
    ): ReaderState {
        return when (current) {
            is TransactionReaderStates -> {
                // A gratuity request for a different transaction id is ignored without raising
                // anything. So is any request while the state is not a transaction state.
                if (current.transaction.id == action.transaction.id) {
                    // Only these two states reach WaitingForGratuity. A sequence number is drawn
                    // only on these transitions, so ignored requests do not use up values.
                    when (current) {
                        is State.TransactionStarted -> State.WaitingForGratuity(
                            current.info,
                            current.stats,
                            current.configuration,
                            action.transaction,
                            action.requestType,
                            action.command.toCroneCommand(sequence.nextValue())
                        )
                        is State.GratuityErrorMessageShown -> State.WaitingForGratuity(
                            current.info,
                            current.stats,
                            current.configuration,
                            action.transaction,
                            action.requestType,
                            action.command.toCroneCommand(sequence.nextValue())
                        )
                        is State.TransactionDeclined,
                        is TransactionReaderStates.Failing,
                        is TransactionReaderStates.Completed -> current
                        else -> current.throwIfConnected(action)
                    }
                } else {
                    current
                }
            }
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.FailGratuity
    ): ReaderState {
        return when {
            // Both the state and the transaction id must match. An id mismatch falls through to
            // throwIfConnected, unlike the gratuity request above, which ignores it.
            current is State.TransactionStarted &&
                    current.transaction.id == action.id -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            current is State.GratuityProvided &&
                    current.transaction.id == action.id -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetGratuityValue
    ): ReaderState {
        return when {
            current is State.TransactionStarted &&
                    current.transaction.id == action.transaction.id -> {
                // The transaction from the action replaces the stored one. The id check ensures it
                // is the same transaction, which presumably now carries the gratuity.
                State.HasGratuityValue(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            }
            current is State.GratuityProvided &&
                    current.transaction.id == action.transaction.id -> {
                State.HasGratuityValue(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowGratuityErrorMessage
    ): ReaderState {
        return when {
            current is State.GratuityProvided &&
                    current.transaction.id == action.id -> {
                // The request type is carried over from GratuityProvided so that the error screen
                // can lead back to the same kind of gratuity request.
                State.ShowingGratuityErrorMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    action.error,
                    action.message
                )
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.FailInstallment
    ): ReaderState {
        return when {
            // An installment can only fail once a gratuity value is set, and only for the matching
            // transaction id.
            current is State.HasGratuityValue &&
                    current.transaction.id == action.id -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.SendWakeupChain): ReaderState {
        // The wakeup chain is accepted only while WakingUp. Its data is kept in AwaitingAwake.
        if (current !is State.WakingUp) return current.throwIfConnected(action)
        return State.AwaitingAwake(action.data)
    }

    private fun reduce(
        current: ReaderState,
        action: Action.WaitForInstallment,
    ): ReaderState {
        return when (current) {
            is State.HasGratuityValue ->
                if (current.transaction.id == action.id)
                    // The installment prompt starts with no option chosen, which is the trailing
                    // null.
                    State.ShowingWaitingForInstallmentMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.options,
                        action.message,
                        null)
                else
                    current.throwIfConnected(action)
            else ->
                current.throwIfConnected(action)
        }
    }

    // Only a pending installment prompt with the same transaction id accepts a selection.
    private fun reduce(current: ReaderState, action: Action.SelectInstallment): ReaderState {
        return when (current) {
            is State.WaitingForInstallment ->
                if (current.transaction.id == action.id)
                    State.InstallmentSelected(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.option)
                else current.throwIfConnected(action)
            else -> current.throwIfConnected(action)
        }
    }

    // The final amount is accepted after a gratuity value or after an installment was chosen, but
    // only when the transaction id matches.
    private fun reduce(current: ReaderState, action: Action.SetFinalAmount): ReaderState {
        return when (current) {
            is State.HasGratuityValue ->
                if (current.transaction.id == action.transaction.id)
                    // The action's transaction replaces the current one, because the final amount
                    // comes from the action.
                    State.HasFinalAmount(current.info, current.stats, current.configuration, action.transaction)
                else current.throwIfConnected(action)
            is State.InstallmentSelected ->
                if (current.transaction.id == action.transaction.id)
                    State.HasFinalAmount(current.info, current.stats, current.configuration, action.transaction)
                else current.throwIfConnected(action)
            else -> current.throwIfConnected(action)
        }
    }

    // There is no transaction id check here. Each accepted InitTransaction takes the next sequence
    // number when it builds the command, so a repeated action uses a new number.
    private fun reduce(current: ReaderState, action: Action.InitTransaction): ReaderState {
        return when (current) {
            is State.HasDescriptors -> State.TransactionFetchingCardState(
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
    }

    private fun reduce(current: ReaderState, action: Action.RequestAuth): ReaderState {
        return when (current) {
            is State.TransactionConfirmedByReader ->
                if (current.transaction.id == action.id)
                    // Authorization is requested only after the reader confirmed the transaction
                    // with the same id.
                    State.TransactionAuthRequired(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.config,
                        action.response
                    )
                else current.throwIfConnected(action)
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.RequestValidation): ReaderState {
        return when (current) {
            is State.TransactionCanceledByReader ->
                if (current.transaction.id == action.id)
                    // The reader's cancel still leads to validation, with the action's config and
                    // response. It starts as not detached from the reader.
                    State.TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.config,
                        action.response,
                        false
                    )
                else current.throwIfConnected(action)
            else -> current.throwIfConnected(action)
        }
    }

    // WakeUp is ignored in every state except Sleeping, so repeated or late wakeups never fail.
    // The cn value is carried into WakingUp.
    private fun reduce(current: ReaderState, action: Action.WakeUp): ReaderState {
        return when (current) {
            is State.Sleeping ->
                State.WakingUp(current.cnValue)
            else ->
                current
        }
    }

    private fun reduce(current: ReaderState, action: Action.InitTransactionFailed): ReaderState {
        // There is no id check here. No transaction config exists yet, so the decline carries null
        // in its place.
        return when (current) {
            is State.HasDescriptors ->
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            is State.TransactionInitializationFailed ->
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatch,
    ): ReaderState {
        // A canceled authorization skips the command batch and goes straight to validation, using
        // the cancel event's raw data as the only response. A new batch starts with empty results
        // and events. Any other state, or an id that does not match, is returned unchanged rather
        // than passed to throwIfConnected.
        var next: ReaderState = current
        if (current is State.TransactionAuthCanceled && current.transaction.id == action.id)
            return State.TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.transactionConfig,
                listOf(current.event.rawData()),
                false
            )
        if (current is State.TransactionAuthRequired && current.transaction.id == action.id)
            next =
                State.TransactionAuthBatch(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.transactionConfig,
                    action.commands,
                    emptyList(),
                    emptyList()
                )
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand,
    ): ReaderState {
        // Results and events gathered so far are carried into the waiting state, so the command
        // runs without losing earlier output. The action's transaction id is not checked.
        return when (current) {
                is State.TransactionAuthBatch ->
                    State.TransactionAuthBatchWaiting(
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
                is State.TransactionAuthBatchStandby ->
                    State.TransactionAuthBatchWaiting(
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
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerFailed,
    ): ReaderState {
        var next: ReaderState = current
        // This matches any TransactionAuthorizerState with this id. Every other state, or a
        // different id, is left unchanged.
        if (current is TransactionAuthorizerState && current.transaction.id == action.id) {
            // If the authorizer had already stopped the transaction, or the authorization was
            // canceled, the state goes straight to declined. Otherwise it goes through
            // TransactionCanceling, with the flag set to true.
            next =
                if (current is State.TransactionAuthRequired && current.isTxStopped
                    || current is State.TransactionAuthCanceled)
                    State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        action.reason
                    )
                else
                    State.TransactionCanceling(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.reason,
                        true,
                        null
                    )
        }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatchDone,
    ): ReaderState {
        var next: ReaderState = current
        // There is no id check here. Both an active batch and a standby batch finish with the
        // transaction config they already hold.
        if (current is State.TransactionAuthBatch) {
            next = State.TransactionAuthBatchDone(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig
            )
        } else if (current is State.TransactionAuthBatchStandby) {
            next = State.TransactionAuthBatchDone(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig
            )
        } else if (current !is State.OnlinePinEntrance && current !is State.TransactionAuthBatchDone) {
            // Online PIN entry and an already finished batch keep their state
            next = current.throwIfConnected(action)
        }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetTransactionValidated,
    ): ReaderState {
        var next: ReaderState = current
        // A state other than TransactionValidating, or a different id, is returned unchanged.
        if (current is State.TransactionValidating)
            if (current.transaction.id == action.id)
                // The detached flag is copied across, so later steps know whether the reader is
                // still part of the transaction.
                next =
                    State.TransactionValidated(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        action.payload,
                        current.isDetachedFromReader
                    )
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetValidationFailed,
    ): ReaderState {
        var next: ReaderState = current
        if (current is State.TransactionValidating)
            if (current.transaction.id == action.id) {
                // The detached flag set when validation began decides the outcome. Detached
                // validations end in TransactionFailedDetachedFromReader instead of a plain
                // decline.
                next =
                    if (current.isDetachedFromReader) {
                        State.TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.reason
                        )
                    } else {
                        State.TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.reason
                        )
                    }
            }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionValidationRestart,
    ): ReaderState {
        var next: ReaderState = current
        if (current is State.TransactionValidating)
            if (current.transaction.id == action.transaction.id) {
                // When detached from the reader, a restart cannot be retried and ends in failure.
                // Otherwise the flow returns to HasFinalAmount with the action's transaction,
                // which replaces the current one.
                if (current.isDetachedFromReader) {
                    next =
                        State.TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.failureReason
                        )
                } else
                    next =
                        State.HasFinalAmount(current.info, current.stats, current.configuration, action.transaction)
            }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionRequireSignature,
    ): ReaderState {
        var next: ReaderState = current
        // There is no id check. A signature is requested only once the transaction is validated.
        if (current is State.TransactionValidated) {
            next =
                State.SignatureCollecting(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.merchantInfo,
                    action.payload,
                    action.message
                )
        } else {
            next = current.throwIfConnected(action)
        }

        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureCollected,
    ): ReaderState {
        var next: ReaderState = current
        if (current is State.SignatureCollecting)
            if (current.transaction.id == action.id)
                // A newly collected signature starts with its flag set to false.
                next =
                    State.SignatureCollected(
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
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureFailed,
    ): ReaderState {
        var next: ReaderState = current
        // A signature failure declines any signature-collector state that has a matching id.
        if (current is TransactionSignatureCollectorState)
            if (current.transaction.id == action.id)
                next =
                    State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        action.reason
                    )
        return next
    }

    private fun reduce(current: ReaderState, action: Action.GetCardStatus): ReaderState {
        var next: ReaderState = current
        // Card status is requested only once the approved message has been shown.
        if (current is State.ApprovedMessageShown)
            if (current.transaction.id == action.transactionId)
                next = State.WaitingCardStatus(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        return next
    }

    private fun reduce(current: ReaderState, action: Action.ShowRemoveCardMessage): ReaderState {
        var next: ReaderState = current
        // Any RemoveCardState.CardStatus state with a matching id can show the remove-card prompt.
        // The payload is kept.
        if (current is RemoveCardState.CardStatus)
            if (current.transaction.id == action.command.transactionId) {
                next = State.ShowingRemoveCardMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload,
                    action.command
                )
            }
        return next
    }

    private fun reduce(current: ReaderState, action: Action.RemoveCard): ReaderState {
        // These three checks are independent and all lead to CardIsRemoved with the same fields.
        // If a state matched more than one, the last match would be kept.
        var next: ReaderState = current
        if (current is State.CardPresentStatus)
            if (current.transaction.id == action.transactionId)
                next = State.CardIsRemoved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        if (current is State.ApprovedMessageShown)
            if (current.transaction.id == action.transactionId)
                next = State.CardIsRemoved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        if (current is State.RemoveCardMessageShown)
            if (current.transaction.id == action.transactionId)
                next = State.CardIsRemoved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )

        return next
    }

    private fun reduce(current: ReaderState, action: Action.ShowApprovedMessage): ReaderState {
        var next: ReaderState = current
        // Any Approved state with a matching id can start displaying the approved message.
        if (current is TransactionReaderStates.Approved) {
            if (current.transaction.id == action.transactionId)
                next = State.DisplayApprovedMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload,
                    action.message
                )
        }
        return next
    }

    private fun reduce(current: ReaderState, action: Action.SetApprovedMessageShown): ReaderState {
        var next: ReaderState = current
        // A ShowingApprovedMessage with a matching id returns here. Other Approved states are
        // handled by the broader check below.
        if (current is State.ShowingApprovedMessage) {
            if (current.transaction.id == action.transactionId)
                return State.ApprovedMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        }
        if (current is TransactionReaderStates.Approved) {
            if (current.transaction.id == action.transactionId)
                next = State.ApprovedMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowPaymentCanceledMessage,
    ): ReaderState {
        var next: ReaderState = current
        if (current is State.TransactionDeclined) {
            if (current.transaction.id == action.transactionId)
                // When showFailureMessage is false, the flow skips the showing step and goes
                // directly to the shown state, and action.message is not used.
                next =
                    if (current.showFailureMessage)
                        State.ShowingPaymentCanceledMessage(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason,
                            action.message
                        )
                    else
                        State.PaymentCanceledMessageShown(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason
                        )
        }
        return next
    }

    private fun reduce(current: ReaderState, action: Action.ShowThankYouMessage): ReaderState {
        var next: ReaderState = current
        // The thank-you message follows only after the card has been removed.
        if (current is State.CardIsRemoved) {
            if (current.transaction.id == action.transactionId)
                next = State.ShowingThankYouMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload,
                    action.message
                )
        }
        return next
    }

    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState {
        if (current is State.TransactionValidated) {
            // An approval for a different transaction is stale and ignored, so a late reply cannot
            // approve the current payment.
            if (current.transaction.id != action.id) {
                return current
            }
            return State.TransactionApproved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        }
        // Approval is accepted both straight after validation and after a signature has been
        // collected. Both paths build the same approved state and keep isDetachedFromReader.
        if (current is State.SignatureCollected) {
            if (current.transaction.id != action.id) {
                return current
            }
            return State.TransactionApproved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        }
        // Any other state is passed to throwIfConnected.
        return current.throwIfConnected(action)
    }

    private fun reduce(current: ReaderState, action: Action.CancelTransaction): ReaderState {
        // A cancel outside a transaction, or for another transaction id, is a no-op rather than an
        // error.
        if (current !is TransactionReaderStates) {
            return current
        } else if (current.transaction.id != action.transactionId) {
            return current
        }

        // Some states end at once with TransactionDeclined. Others move to a dedicated canceling
        // state, or stay where they are with the reason recorded. Any state not listed here
        // ignores the cancel.
        return when (current) {
            is State.TransactionStarted -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is State.ShowingWaitingForInstallmentMessage -> {
                // The state does not change; it is rebuilt with action.reason attached.
                State.ShowingWaitingForInstallmentMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.options,
                    current.message,
                    action.reason
                )
            }
            is State.WaitingForInstallment -> {
                // Unlike the TransactionStarted branch, this decline is built without the trailing
                // true argument.
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            is State.FetchDescriptorsBatch -> {
                State.FetchDescriptorsCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason
                )
            }
            is State.HasDescriptors -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is State.WaitingForGratuity -> {
                State.CancelingGratuityRequest(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    action.reason
                )
            }
            is State.ShowingGratuityErrorMessage -> {
                // The error message stays on screen; only the cancel reason is added.
                State.ShowingGratuityErrorMessage(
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
            is State.GratuityErrorMessageShown -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is State.TransactionFetchingCardState -> {
                // A cancel during card-state fetching or initializing keeps the pending command
                // and only records the reason.
                State.TransactionFetchingCardState(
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
            is State.TransactionInitializing -> {
                State.TransactionInitializing(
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
            is State.TransactionInitialized -> {
                // Once the transaction is initialized, a cancel moves to TransactionCanceling
                // rather than declining at once.
                State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason,
                    false
                )
            }
            is State.TransactionMessageFromReader -> {
                State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason,
                    false
                )
            }
            is State.PinEntrance -> {
                // The entered digits, descriptors and context are carried into the canceled state.
                State.PinEntranceCanceledByApp(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.descriptors,
                    current.context
                )
            }
            is State.OnlinePinEntrance -> {
                State.OnlinePinEntranceCanceledByApp(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.transactionConfig
                )
            }
            is State.SignatureCollecting -> {
                // The transaction config, merchant info and payload are kept after a signature
                // cancel.
                State.SignatureCanceled(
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

    private fun reduce(current: ReaderState, action: Action.SetReady): ReaderState {
        return when {
            current is State.Configured -> {
                State.SwitchingToReady(current.info, current.stats, current.configuration, action.message)
            }
            // SetReady is accepted from Configured or WaitingForAmount, and repeated switch
            // requests leave the state unchanged.
            current is State.WaitingForAmount -> {
                State.SwitchingToReady(current.info, current.stats, current.configuration, action.message)
            }
            current is State.SwitchingToReady -> {
                // Keep ready
                current
            }
            current is State.SwitchingToWaitingForAmount -> {
                // Keep waiting for amount
                current
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.SetWaitingForAmount): ReaderState {
        return when {
            current is State.Configured -> {
                State.SwitchingToWaitingForAmount(current.info, current.stats, current.configuration, action.message)
            }
            current is State.SwitchingToReady -> {
                // Keep ready
                current
            }
            // SetWaitingForAmount is accepted from Configured or Ready. While SwitchingToReady,
            // the request is ignored rather than queued.
            current is State.Ready -> {
                State.SwitchingToWaitingForAmount(current.info, current.stats, current.configuration, action.message)
            }
            current is State.SwitchingToWaitingForAmount -> {
                // Keep waiting for amount
                current
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.StopTransaction): ReaderState {
        // A transaction can only be stopped once it is completed. The next step is a battery stats
        // fetch.
        if (current !is State.TransactionCompleted) {
            return current.throwIfConnected(action)
        }

        return State.FetchingBatteryStats(current.info, current.configuration, current.stats)
    }

    private fun reduce(current: ReaderState, action: Action.CompleteTransaction): ReaderState {
        return when {
            current is State.ThankYouMessageShown -> {
                // Completion for another transaction id is ignored.
                if (current.transaction.id == action.transactionId) {
                    State.TransactionCompleted(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction
                    )
                } else current
            }
            current is State.PaymentCanceledMessageShown -> {
                if (current.transaction.id == action.transactionId) {
                    State.TransactionCompleted(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction
                    )
                } else current
            }
            current is State.TransactionApproved -> {
                if (current.transaction.id == action.transactionId) {
                    // Completing from TransactionApproved is only allowed when detached from the
                    // reader. Otherwise this throws whether or not the reader is connected.
                    if (!current.isDetachedFromReader) {
                        throw UnsupportedActionError(current, action)
                    }

                    State.TransactionCompletedDetachedFromReader(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                    )
                } else current
            }
            // Completion arriving while disconnecting, disconnected or sleeping is dropped without
            // error.
            current is State.Disconnecting -> current
            current is State.Disconnected -> current
            current is State.Sleeping -> current
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.SetUpdating): ReaderState {
        return when {
            current is State.Configured -> {
                State.SwitchingToUpdating(current.info, current.stats, current.configuration, action.message)
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateSetInProgress): ReaderState {
        return when (current) {
            is State.UpdateStarted -> {
                // Only a Preparing status moves to InProgress, with an empty first list and the
                // action's commands and context. A repeated action once in progress is ignored.
                when (current.stats.updateStatus) {
                    is DatecsSoftwareUpdater.Status.Preparing -> State.UpdateStarted(
                        current.info,
                        current.stats.copy(
                            updateStatus = DatecsSoftwareUpdater.Status.InProgress(
                                emptyList(),
                                action.commands,
                                action.context
                            )
                        ),
                        current.configuration
                    )
                    else -> current
                }
            }
            else -> if (current is ReaderState.Updating) {
                current.throwIfConnected(action)
            } else current
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateSetFailed): ReaderState {
        // when takes the first matching branch, so UpdateStarted is tested before the broader
        // UpdateReaderStates check.
        return when (current) {
            is State.UpdateStarted -> State.UpdateFailed(current.info, current.stats, current.configuration, action.error)
            is UpdateReaderStates -> current
            else -> if (current is ReaderState.Updating) {
                current.throwIfConnected(action)
            } else current
        }
    }

    /**
     * A restart is honoured from UpdateStarted while still Preparing, or from UpdateFailed. In
     * both cases UpdateStarted is rebuilt with the existing stats, and every other state ignores
     * it.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRestart): ReaderState {
        return when (current) {
            is State.UpdateStarted -> when (current.stats.updateStatus) {
                is DatecsSoftwareUpdater.Status.Preparing -> State.UpdateStarted(current.info, current.stats, current.configuration)
                else -> current
            }
            is State.UpdateFailed -> State.UpdateStarted(current.info, current.stats, current.configuration)
            else -> current
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateSetBatch): ReaderState {
        return when (current) {
            is State.UpdateStarted -> State.UpdateBatch(current.info, current.stats, current.configuration)
            else -> if (current is ReaderState.Updating) {
                current.throwIfConnected(action)
            } else current
        }
    }

    /**
     * UpdateRunCommand and UpdateSetRebooting both require UpdateBatch and carry the action's
     * command forward.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRunCommand): ReaderState {
        return when (current) {
            is State.UpdateBatch -> State.UpdateBatching(current.info, current.stats, current.configuration, action.command)
            else -> if (current is ReaderState.Updating) {
                current.throwIfConnected(action)
            } else current
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateSetRebooting): ReaderState {
        return when (current) {
            is State.UpdateBatch -> State.UpdateRebooting(current.info, current.stats, current.configuration, action.command)
            else -> if (current is ReaderState.Updating) {
                current.throwIfConnected(action)
            } else current
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateReconnect): ReaderState {
        return when (current) {
            is State.UpdateApplying -> State.UpdateReconnecting(current.info, current.stats, current.configuration)
            else -> if (current is ReaderState.Updating) {
                current.throwIfConnected(action)
            } else current
        }
    }

    /**
     * If the reader does not come back from a reboot in time, the update is abandoned by
     * disconnecting. The timeout is ignored outside rebooting states.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRebootTimeout): ReaderState {
        return when (current) {
            is UpdateReaderStates.Rebooting -> State.Disconnecting
            else -> current
        }
    }

    /**
     * The action's transaction replaces the current one, and the reader message state is dropped.
     * This happens only from TransactionMessageFromReader.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateTransaction): ReaderState {
        return when (current) {
            is State.TransactionMessageFromReader -> State.TransactionInitialized(current.info, current.stats, current.configuration, action.transaction, current.descriptors, current.context)
            else -> current
        }
    }

    /**
     * Runs the side effects of moving from old to state. Most branches skip the send when old is
     * the same kind of state, so a repeated state does not resend its command or use another
     * sequence number.
     */
    internal fun mutate(old: ReaderState, state: ReaderState) {

        when (state) {
            DatecsReader.State.AttachedToTransport -> {
                // AttachedToTransport must not follow Connecting. That check throws before the
                // observer is added.
                when (old) {
                    is ReaderState.Connecting -> throw AssertionError("The state transition is not allowed")
                }

                // This registration is undone only when the state becomes Disconnected. Entering
                // AttachedToTransport twice without that adds the observer again.
                transport.state.addObserver(transportObserver, loop)
            }
            is DatecsReader.State.UpdateReconnecting,
            is DatecsReader.State.Connecting -> {
                // Connecting and UpdateReconnecting are only allowed after DeepSleep,
                // AttachedToTransport or UpdateApplying. Any other old state throws, before
                // Connect is sent.
                when (old) {
                    is DatecsReader.State.DeepSleep -> Unit
                    is DatecsReader.State.AttachedToTransport -> Unit
                    is DatecsReader.State.UpdateApplying -> Unit
                    else -> throw AssertionError("The state transition is not allowed")
                }

                transport.command(ReaderV2Transport.Command.Connect(name, peripheral))
            }
            is DatecsReader.State.Unknown -> {
                when {
                    // Only entering Unknown straight from VerifyKey starts encryption, using the
                    // key held by that old state. Reaching Unknown from any other state sends
                    // nothing.
                    old is DatecsReader.State.VerifyKey -> {
                        transport.command(ReaderV2Transport.Command.Encrypt(old.encryption))
                    }
                }
            }
            is DatecsReader.State.VerifyKey -> {
                // The reply arrives in onStartPairing while in VerifyKey. A nonzero status gives
                // InvalidKey and zero gives Unknown, which then sends the Encrypt command above.
                val command = DatecsReaderCommand.VerifyKey(state.encryption.kcv).toCroneCommand(sequence.nextValue())
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.ConfigurationStarting -> {
                // Also unguarded, so a repeated ConfigurationStarting shows its message again.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.ConfigurationFailing -> {
                // Also unguarded, so each failing transition shows its message again.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.AwaitingAwake -> {
                transport.command(ReaderV2Transport.Command.WakeUp(state.wakeUpChain))
            }
            is DatecsReader.State.FetchingBatteryStats -> {
                transport.command(ReaderV2Transport.Command.Send(ManagerReaderCommand.GetInfo.toCroneCommand(sequence.nextValue())))
            }
            is DatecsReader.State.FetchingCardPresenceStats -> {
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 258
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.SwitchingToReady -> {
                if (old !is DatecsReader.State.SwitchingToReady) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.SwitchingToWaitingForAmount -> {
                if (old !is DatecsReader.State.SwitchingToWaitingForAmount) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.TransactionFetchingCardState -> {
                if (old !is DatecsReader.State.TransactionFetchingCardState) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 258
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.WaitingForGratuity -> {
                if (old !is DatecsReader.State.WaitingForGratuity) {
                    // The command carried by the state is sent as is, so no sequence number is
                    // drawn here.
                    transport.command(ReaderV2Transport.Command.Send(state.command, false))
                }
            }
            is DatecsReader.State.CancelingGratuityRequest -> {
                if (old !is DatecsReader.State.CancelingGratuityRequest) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1030
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.ShowingGratuityErrorMessage -> {
                if (old !is DatecsReader.State.ShowingGratuityErrorMessage) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                if (old !is DatecsReader.State.ShowingWaitingForInstallmentMessage) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.TransactionInitializing -> {
                if (old !is DatecsReader.State.TransactionInitializing) {
                    // Sent as carried by the state, with no sequence number drawn here. This
                    // differs from the batch states, which convert and number their command.
                    transport.command(ReaderV2Transport.Command.Send(state.command))
                }
            }
            is DatecsReader.State.TransactionAuthBatchWaiting -> {
                if (old !is DatecsReader.State.TransactionAuthBatchWaiting) {
                    // Converted to a crone command only at send time, so it takes the next
                    // sequence number at that moment.
                    transport.command(ReaderV2Transport.Command.Send(
                        state.command.toCroneCommand(sequence.nextValue())))
                }
            }
            is DatecsReader.State.PinEntranceCanceledByApp,
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                if (old !is DatecsReader.State.PinEntranceCanceledByApp
                        && old !is DatecsReader.State.OnlinePinEntranceCanceledByApp) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1027
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.SignatureCollecting -> {
                // This branch has no guard against the same old state, so every transition into
                // SignatureCollecting resends the display text and uses a new sequence number.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.WaitingCardStatus -> {
                if (old !is DatecsReader.State.WaitingCardStatus) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 258
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.ShowingRemoveCardMessage -> {
                if (old !is DatecsReader.State.ShowingRemoveCardMessage) {
                    transport.command(ReaderV2Transport.Command.Send(state.command
                        .toCroneCommand(sequence.nextValue())))
                }
            }
            is DatecsReader.State.DisplayApprovedMessage -> {
                // Unguarded, like SignatureCollecting, so each transition into this state resends
                // the message.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.ShowingThankYouMessage -> {
                // Unguarded, so each transition into this state resends the message.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.ShowingPaymentCanceledMessage -> {
                // Unguarded, so each transition into this state resends the message.
                val command = CommandBuilder(
                    sequence = sequence.nextValue(),
                    opCode = 1281
                ).data(
                    message = buildDisplayTextPayload(state.message, screen = 3)
                ).build()
                transport.command(ReaderV2Transport.Command.Send(command))
            }
            is DatecsReader.State.TransactionAuthBatchDone -> {
                // Events collected while in TransactionAuthBatch or TransactionAuthBatchStandby
                // are replayed as Responses with no command, one post per event and in their
                // stored order. Coming from any other state posts nothing.
                when (old) {
                    is DatecsReader.State.TransactionAuthBatch -> old
                        .events
                        .map { event ->
                            Action.Response(
                                request = null,
                                response = event)
                        }
                        .forEach { post(it) }
                    is DatecsReader.State.TransactionAuthBatchStandby -> old
                        .events
                        .map { event ->
                            Action.Response(
                                request = null,
                                response = event)
                        }
                        .forEach { post(it) }
                }
            }
            is DatecsReader.State.TransactionCanceling -> {
                if (old !is DatecsReader.State.TransactionCanceling) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1027
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.TransactionCanceled -> {
                // completeEvent is forwarded only when coming directly from TransactionCanceling
                // and only if it is non-null. Otherwise TransactionCanceled has no side effect.
                if (old is DatecsReader.State.TransactionCanceling) {
                    old.completeEvent?.let {
                        post(Action.Response(
                            request = null,
                            response = it))
                    }
                }
            }
            is DatecsReader.State.SwitchingToUpdating -> {
                if (old !is DatecsReader.State.SwitchingToUpdating) {
                    val command = CommandBuilder(
                        sequence = sequence.nextValue(),
                        opCode = 1281
                    ).data(
                        message = buildDisplayTextPayload(state.message, screen = 3)
                    ).build()
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.UpdateBatching -> {
                if (old !is DatecsReader.State.UpdateBatching) {
                    val command = state.command.toCroneCommand(sequence.nextValue())
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.UpdateRebooting -> {
                if (old !is DatecsReader.State.UpdateRebooting) {
                    val command = state.command.toCroneCommand(sequence.nextValue())
                    transport.command(ReaderV2Transport.Command.Send(command))
                }
            }
            is DatecsReader.State.TransactionCompletedDetachedFromReader -> {
                // The guard makes sure only one DisconnectTransport is posted while this state
                // repeats.
                if (old !is DatecsReader.State.TransactionCompletedDetachedFromReader) {
                    post(Action.DisconnectTransport)
                }
            }
            is DatecsReader.State.TransactionFailedDetachedFromReader -> {
                // The guard makes sure only one DisconnectTransport is posted while this state
                // repeats.
                if (old !is DatecsReader.State.TransactionFailedDetachedFromReader) {
                    post(Action.DisconnectTransport)
                }
            }
            is ReaderState.Disconnecting -> {
                transport.command(ReaderV2Transport.Command.Disconnect)
            }
            is ReaderState.Disconnected -> {
                // Pairs with the addObserver call made on AttachedToTransport. After this,
                // transport state changes no longer reach this reader.
                transport.state.removeObserver(transportObserver)
            }
        }
    }

    /**
     * Pairing moves in a fixed chain: Unauthorized, PairingStarted, ConfirmShared, NonceShared,
     * DisplayingCheckValue, CheckValueConfirmed, PairingFinished. Each handler returns current
     * unchanged when a reply comes in any other state, so a stray or late reply does not move the
     * chain.
     */
    private fun onStartPairing(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.Unauthorized -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> {
                // Byte 1 holds the payload length, the payload itself starts at byte 2
                val length = event.get(1)
                val payload = event
                    .asSequence()
                    .drop(2)
                    .take(length.toInt())
                // The array is sized by the length byte, not by the event. For event bytes [k, 3,
                // a, b, c, x], bytes becomes [a, b, c] and x is dropped. If fewer than length
                // bytes follow, the tail of the array stays zero.
                val bytes = ByteArray(length.toInt())
                payload.forEachIndexed { index, byte -> bytes[index] = byte }
                DatecsReader.State.PairingStarted(
                    event.get(0),
                    bytes)
            }
        }
        is DatecsReader.State.VerifyKey -> when {
            event.status != 0 -> DatecsReader.State.InvalidKey
            else -> DatecsReader.State.Unknown
        }
        else -> current
    }

    private fun onConfirmShared(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.PairingStarted -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> {
                // The whole event is copied, unlike onStartPairing, which takes a length-prefixed
                // slice.
                val bytes = ByteArray(event.size)
                event
                    .asSequence()
                    .forEachIndexed { index, byte -> bytes[index] = byte }
                DatecsReader.State.ConfirmShared(bytes)
            }
        }
        else -> current
    }

    private fun onNonceShared(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.ConfirmShared -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> {
                val bytes = ByteArray(event.size)
                event
                    .asSequence()
                    .forEachIndexed { index, byte -> bytes[index] = byte }
                DatecsReader.State.NonceShared(bytes)
            }
        }
        else -> current
    }

    private fun onDisplayCheckValue(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.NonceShared -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> DatecsReader.State.DisplayingCheckValue
        }
        else -> current
    }

    private fun onCompletePairing(
        current: ReaderState,
        response: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.DisplayingCheckValue -> when (response.status) {
            0 -> DatecsReader.State.CheckValueConfirmed
            9 -> DatecsReader.State.CheckValueTimeout
            18 -> DatecsReader.State.CheckValueRejected
            else -> DatecsReader.State.PairingFailed
        }
        else -> current
    }

    private fun onFinalizeBonding(
        current: ReaderState,
        event: CroneCommand
    ): ReaderState = when (current) {
        is DatecsReader.State.CheckValueConfirmed -> when {
            event.status != 0 -> DatecsReader.State.PairingFailed
            else -> DatecsReader.State.PairingFinished
        }
        else -> current
    }

    // Thrown when a reader response arrives in a state that does not expect it
    private class UnexpectedCommandError(current: ReaderState, response: CroneCommand) : AssertionError("Command " + response + " is not expected in state " + current)

    private fun onDeviceInfo(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        /**
         * Any non-zero status is a failed command.
         */
        if (response.status != 0) {
            result = State.Invalid
        } else {
            val info: DatecsDeviceInfo = response.toDeviceInfo()
            // Serial, capabilities and software are all required; if any one is missing the reader
            // is Invalid.
            if (info.serial == null || info.capabilities == null || info.software == null) {
                result = State.Invalid
            } else {
                // Only the first device info, in Unknown, builds the reader info. In
                // FetchingBatteryStats it only updates the battery state and moves on to card
                // presence; other states ignore it.
                if (actual is State.Unknown) {
                    val capabilities = ReaderCapabilities(
                        info.capabilities.hasMagstripe,
                        info.capabilities.hasContactless,
                        true,
                        info.capabilities.isIntegratedReader,
                        false,
                    )
                    val cri = CardReaderInfo(
                        ReaderModel.DatecsV2,
                        name,
                        color,
                        info.serial,
                        capabilities,
                        info.software,
                    )
                    result = State.NotConfigured(cri)
                } else if (actual is State.FetchingBatteryStats) {
                    val state = actual
                    val cts = state.stats.copy(batteryState = info.batteryState)
                    result = State.FetchingCardPresenceStats(state.info, state.configuration, cts)
                } else {
                    result = actual
                }
            }
        }
        return result
    }

    private fun onChargeStateChanged(actual: ReaderState, isCharging: Boolean): ReaderState {
        var result: ReaderState = actual
        // Charging changes are recorded only in Ready and WaitingForAmount; in every other state
        // they are dropped.
        if (actual is State.Ready) {
            result = State.Ready(actual.info, actual.stats.copy(isCharging = isCharging), actual.configuration)
        } else if (actual is State.WaitingForAmount) {
            result = State.WaitingForAmount(
                actual.info,
                actual.stats.copy(isCharging = isCharging),
                actual.configuration
            )
        }
        return result
    }

    private fun onDisplayText(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        if (response.status != 0) {
            // A failed display command disconnects whatever the current state.
            result = State.Disconnecting
        } else if (actual is State.ConfigurationStarting) {
            val state = actual
            result = State.ConfigurationStarted(state.info, state.configurationContext)
        } else if (actual is State.ConfigurationFailing) {
            val state = actual
            result = State.ConfigurationFailed(state.info, state.error)
        } else if (actual is State.SwitchingToReady) {
            val state = actual
            result = State.Ready(state.info, state.stats, state.configuration)
        } else if (actual is State.SwitchingToWaitingForAmount) {
            val state = actual
            result = State.WaitingForAmount(state.info, state.stats, state.configuration)
        } else if (actual is State.ShowingPaymentCanceledMessage) {
            val state = actual
            result = State.PaymentCanceledMessageShown(state.info, state.stats, state.configuration, state.transaction, state.reason)
        } else if (actual is State.DisplayApprovedMessage) {
            val state = actual
            result = State.ShowingApprovedMessage(state.info, state.stats, state.configuration, state.transaction, state.transactionConfig, state.payload)
        } else if (actual is State.ShowingThankYouMessage) {
            val state = actual
            result = State.ThankYouMessageShown(state.info, state.stats, state.configuration, state.transaction, state.transactionConfig, state.payload)
        } else if (actual is State.SwitchingToUpdating) {
            val state = actual
            result = State.UpdateStarted(state.info, state.stats, state.configuration)
        } else if (actual is State.ShowingGratuityErrorMessage) {
            val state = actual
            // A pending failure turns the gratuity error message into a declined transaction.
            result = if (state.failure != null) {
                State.TransactionDeclined(state.info, state.stats, state.configuration, state.transaction, null, state.failure)
            } else {
                State.GratuityErrorMessageShown(state.info, state.stats, state.configuration, state.transaction, state.requestType, state.error)
            }
        } else if (actual is State.ShowingWaitingForInstallmentMessage) {
            val state = actual
            // The check is the opposite of the gratuity branch: here no failure means the flow
            // continues.
            result = if (state.failure == null) {
                State.WaitingForInstallment(state.info, state.stats, state.configuration, state.transaction, state.options)
            } else {
                State.TransactionDeclined(state.info, state.stats, state.configuration, state.transaction, null, state.failure)
            }
        } else if (actual is State.ShowingRemoveCardMessage) {
            val state = actual
            result = State.RemoveCardMessageShown(state.info, state.stats, state.configuration, state.transaction, state.transactionConfig, state.payload)
        } else {
            result = actual
        }
        return result
    }

    private fun onInitTransaction(actual: ReaderState, response: CroneCommand): ReaderState {
        // An init reply outside TransactionInitializing throws instead of being ignored.
        if (actual !is State.TransactionInitializing) {
            throw UnexpectedCommandError(actual, response)
        }
        val state = actual
        return if (response.status != 0) {
            State.TransactionInitializationFailed(state.info, state.stats, state.configuration, state.transaction)
        } else if (state.scheduledFailure != null) {
            State.TransactionCanceling(state.info, state.stats, state.configuration, state.transaction, state.scheduledFailure, false)
        } else {
            State.TransactionInitialized(state.info, state.stats, state.configuration, state.transaction, state.descriptors, state.context)
        }
    }

    private fun onTransactionCanceled(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        // When the app cancels PIN entry, the cancel acknowledgement returns to the same PIN entry
        // state with its digits kept, not to a canceled transaction.
        if (actual is State.PinEntranceCanceledByApp) {
            val state = actual
            result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, state.digits, state.descriptors, state.context)
        } else if (actual is State.OnlinePinEntranceCanceledByApp) {
            val state = actual
            result = State.OnlinePinEntrance(state.info, state.stats, state.configuration, state.transaction, state.digits, state.transactionConfig)
        } else if (actual is State.TransactionCanceling) {
            val state = actual
            result = State.TransactionCanceled(state.info, state.stats, state.configuration, state.transaction, state.reason, state.showFailureMessage)
        } else {
            // A cancel acknowledgement is only valid after an app or transaction cancel; in any
            // other state it throws.
            throw UnexpectedCommandError(actual, response)
        }
        return result
    }

    private fun onPinEntranceStarted(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        if (response.status != 0) {
            result = State.Disconnecting
        } else if (actual is State.TransactionInitialized) {
            val state = actual
            // Starting or restarting PIN entry always resets `digits` to 0, even when already in
            // PinEntrance.
            result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, 0, state.descriptors, state.context)
        } else if (actual is State.TransactionMessageFromReader) {
            val state = actual
            result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, 0, state.descriptors, state.context)
        } else if (actual is State.TransactionAuthBatchDone) {
            val state = actual
            result = State.OnlinePinEntrance(state.info, state.stats, state.configuration, state.transaction, 0, state.transactionConfig)
        } else if (actual is State.PinEntrance) {
            val state = actual
            result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, 0, state.descriptors, state.context)
        } else {
            throw UnexpectedCommandError(actual, response)
        }
        return result
    }

    private fun onPinDigitEntered(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        // A digit notification must carry exactly one byte; any other size is treated like a
        // failed status and disconnects.
        if (response.status != 0 || response.size != 1) {
            result = State.Disconnecting
        } else {
            // The single byte is stored as `digits` in whichever PIN state is active, including
            // the app-canceled ones, so the count stays current until the cancel is acknowledged.
            val digit = response[0].toInt()
            if (actual is State.PinEntrance) {
                val state = actual
                result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, digit, state.descriptors, state.context)
            } else if (actual is State.PinEntranceCanceledByApp) {
                val state = actual
                result = State.PinEntranceCanceledByApp(state.info, state.stats, state.configuration, state.transaction, digit, state.descriptors, state.context)
            } else if (actual is State.OnlinePinEntrance) {
                val state = actual
                result = State.OnlinePinEntrance(state.info, state.stats, state.configuration, state.transaction, digit, state.transactionConfig)
            } else if (actual is State.OnlinePinEntranceCanceledByApp) {
                val state = actual
                result = State.OnlinePinEntranceCanceledByApp(state.info, state.stats, state.configuration, state.transaction, digit, state.transactionConfig)
            } else {
                throw UnexpectedCommandError(actual, response)
            }
        }
        return result
    }

    private fun onPinEntranceCanceled(actual: ReaderState, response: CroneCommand): ReaderState {
        return if (response.status != 0) {
            State.Disconnecting
        } else if (actual is State.PinEntrance) {
            val state = actual
            State.PinEntranceCanceledByReader(state.info, state.stats, state.configuration, state.transaction, state.digits, state.descriptors, state.context)
        } else if (actual is State.OnlinePinEntrance) {
            val state = actual
            State.OnlinePinEntranceCanceledByReader(state.info, state.stats, state.configuration, state.transaction, state.digits, state.transactionConfig)
        } else if (actual is State.OnlinePinEntranceCanceledByApp || actual is State.PinEntranceCanceledByApp) {
            actual
        } else {
            actual
        }
    }

    private fun onConfigurationResponse(actual: State.ConfigurationBatch, sent: CroneCommand?, response: CroneCommand): ReaderState {
        // A response counts only when its sequence matches the last command sent; otherwise the
        // batch state is returned unchanged. When nothing was sent, the match is against null.
        return if (sent?.sequence == response.sequence) {
            State.ConfigurationBatch(actual.info, actual.configurationContext, actual.commands, actual.results + response.rawData(), actual.context)
        } else {
            actual
        }
    }

    private fun onFetchUpdateDescriptorsResponse(actual: State.FetchUpdateDescriptorsBatch, sent: CroneCommand?, response: CroneCommand): ReaderState {
        return if (sent?.sequence == response.sequence) {
            State.FetchUpdateDescriptorsBatch(
                actual.info, actual.configuration, actual.commands,
                actual.results + response.rawData(), actual.context
            )
        } else {
            actual
        }
    }

    private fun onUpdateBatchResponse(actual: State.UpdateBatching, sent: CroneCommand?, response: CroneCommand): ReaderState {
        val result: ReaderState
        if (sent?.sequence == response.sequence) {
            val status = actual.stats.updateStatus
            // A batch response in UpdateBatching is only valid while an update is InProgress; any
            // other status is a broken invariant and throws rather than being ignored.
            if (status !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError(
                    "Not expected update status [" + status +
                            "] for current state [" + actual + "]"
                )
            }
            // Each matched response adds its raw data to the results collected so far: two earlier
            // results plus this one gives three.
            val progress = status.results + response.rawData()

            val us = DatecsSoftwareUpdater.Status.InProgress(progress, status.commands, status.context)
            val state = actual
            val ts = state.stats.copy(updateStatus = us)
            // An update batch that runs inside a transaction resumes TransactionStarted; without a
            // transaction it goes back to UpdateBatch.
            result = if (state.transaction != null) {
                State.TransactionStarted(state.info, ts, state.configuration, state.transaction)
            } else {
                State.UpdateBatch(state.info, ts, state.configuration)
            }
        } else {
            result = actual
        }
        return result
    }

    private fun onFetchDescriptorsResponse(actual: DatecsDescriptorsFetcherStates, sent: CroneCommand?, command: CroneCommand): ReaderState {
        return if (sent?.sequence == command.sequence) {
            if (actual is State.FetchDescriptorsBatch) {
                val state = actual
                State.FetchDescriptorsBatch(
                    state.info, state.stats,
                    state.configuration,
                    state.transaction,
                    actual.commands,
                    actual.results + command.rawData()
                )
            } else if (actual is State.FetchDescriptorsCanceled) {
                // A matching response after the descriptor fetch was canceled ends the transaction
                // as declined, using the cancel reason.
                State.TransactionDeclined(actual.info, actual.stats, actual.configuration, actual.transaction, null, actual.reason)
            } else {
                actual
            }
        } else {
            actual
        }
    }

    /**
     * Handles the reader's request for online authorization. A nonzero status is checked before
     * the current state, so any failed request, even during TransactionCanceling, leads to
     * Disconnecting.
     */
    private fun ReaderState.onOnlineAuthRequired(response: CroneCommand): ReaderState = when {
        response.status != 0 -> DatecsReader.State.Disconnecting
        this is DatecsReader.State.TransactionInitialized -> {
            // The four confirmable states all build the same TransactionConfirmedByReader, with
            // this response's raw data as the only result.
            DatecsReader.State.TransactionConfirmedByReader(info, stats, configuration, transaction, descriptors,
                method = response.toPaymentMethod(), response = listOf(response.rawData()), context = context
            )
        }
        this is DatecsReader.State.TransactionMessageFromReader -> {
            DatecsReader.State.TransactionConfirmedByReader(info, stats, configuration, transaction, descriptors,
                method = response.toPaymentMethod(), response = listOf(response.rawData()), context = context
            )
        }
        this is DatecsReader.State.PinEntrance -> {
            DatecsReader.State.TransactionConfirmedByReader(info, stats, configuration, transaction, descriptors,
                method = response.toPaymentMethod(), response = listOf(response.rawData()), context = context
            )
        }
        this is DatecsReader.State.PinEntranceCanceledByReader -> {
            DatecsReader.State.TransactionConfirmedByReader(info, stats, configuration, transaction, descriptors,
                method = response.toPaymentMethod(), response = listOf(response.rawData()), context = context
            )
        }
        // A successful request that arrives while canceling is ignored, so the cancel can finish.
        this is DatecsReader.State.TransactionCanceling -> this
        else -> throw UnexpectedCommandError(this, response)
    }

    /** @see DatecsReader.State.TransactionAuthBatch */
    private fun DatecsReader.State.TransactionAuthBatch.onOnlineAuthResponse(command: CroneCommand?, response: CroneCommand): ReaderState =
        DatecsReader.State.TransactionAuthBatchStandby(info, stats, configuration, transaction, transactionConfig, commands, results,
            events + response)

    /** @see DatecsReader.State.TransactionAuthBatchStandby */
    private fun DatecsReader.State.TransactionAuthBatchStandby.onOnlineAuthResponse(command: CroneCommand?, response: CroneCommand): ReaderState =
        DatecsReader.State.TransactionAuthBatchStandby(info, stats, configuration, transaction, transactionConfig, commands, results,
            events + response)

    /** @see DatecsReader.State.TransactionAuthBatchWaiting */
    private fun DatecsReader.State.TransactionAuthBatchWaiting.onOnlineAuthResponse(
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // Only the response whose sequence matches the pending command ends the wait, and its raw
        // data is appended to results. Any other response is kept in events instead.
        return if (command?.sequence == response.sequence) {
            DatecsReader.State.TransactionAuthBatch(
                info, stats, configuration, transaction, transactionConfig,
                commands, results = results + response.rawData(), events
            )
        } else {
            // The same pending command is kept so that a later response can still be matched
            // against it.
            DatecsReader.State.TransactionAuthBatchWaiting(
                info, stats, configuration, transaction, transactionConfig, commands, results,
                events = events + response, command = this.command
            )
        }
    }

    /**
     * A completion before the reader confirmed the transaction means it ended without online
     * authorization. The first four states therefore mark the transaction canceled.
     */
    private fun ReaderState.onTransactionCompleted(response: CroneCommand): ReaderState = when (this) {
        is DatecsReader.State.TransactionInitialized -> {
            val canceled = transaction.markCanceled()
            // These two states pass PaymentMethod.Chip to toPaymentMethod, while the PIN states
            // below call it without an argument.
            DatecsReader.State.TransactionCanceledByReader(info, stats, configuration, canceled, descriptors,
                method = response.toPaymentMethod(PaymentMethod.Chip), response = listOf(response.rawData()),
                context = context
            )
        }
        is DatecsReader.State.TransactionMessageFromReader -> {
            val canceled = transaction.markCanceled()
            DatecsReader.State.TransactionCanceledByReader(info, stats, configuration, canceled, descriptors,
                method = response.toPaymentMethod(PaymentMethod.Chip), response = listOf(response.rawData()),
                context = context
            )
        }
        is DatecsReader.State.PinEntrance -> {
            val canceled = transaction.markCanceled()
            DatecsReader.State.TransactionCanceledByReader(info, stats, configuration, canceled, descriptors,
                method = response.toPaymentMethod(), response = listOf(response.rawData()), context = context
            )
        }
        is DatecsReader.State.PinEntranceCanceledByReader -> {
            val canceled = transaction.markCanceled()
            DatecsReader.State.TransactionCanceledByReader(info, stats, configuration, canceled, descriptors,
                method = response.toPaymentMethod(), response = listOf(response.rawData()), context = context
            )
        }
        is DatecsReader.State.OnlinePinEntrance -> {
            // Online PIN finished: the transaction is validated with this response as the only
            // result.
            DatecsReader.State.TransactionValidating(info, stats, configuration, transaction, transactionConfig,
                response = listOf(response.rawData()), isDetachedFromReader = false
            )
        }
        is DatecsReader.State.OnlinePinEntranceCanceledByReader -> {
            // The arguments are positional here: the response comes first, then false for
            // isDetachedFromReader. The transaction is marked canceled but still goes through
            // validation.
            DatecsReader.State.TransactionValidating(
                info, stats, configuration, transaction.markCanceled(), transactionConfig,
                listOf(response.rawData()), false
            )
        }
        is DatecsReader.State.TransactionAuthRequired ->
            when (response.status) {
                // While authorization is required, a successful completion is treated as a
                // protocol error. Only a nonzero status cancels, and the full response is kept.
                0 -> throw UnexpectedCommandError(
                    current = this@onTransactionCompleted,
                    response = response
                )
                else -> {
                    DatecsReader.State.TransactionAuthCanceled(
                        info, stats, configuration, transaction.markCanceled(),
                        transactionConfig, response
                    )
                }
            }
        is DatecsReader.State.TransactionAuthBatchDone -> {
            // A finished auth batch leads to validation the same way as online PIN entry.
            DatecsReader.State.TransactionValidating(info, stats, configuration, transaction, transactionConfig,
                response = listOf(response.rawData()), isDetachedFromReader = false
            )
        }
        is DatecsReader.State.TransactionValidated,
        is DatecsReader.State.TransactionValidating -> this
        is DatecsReader.State.TransactionCanceling -> DatecsReader.State.TransactionCanceling(
            info, stats, configuration, transaction, reason, showFailureMessage, response
        )
        is DatecsReader.State.TransactionCanceled -> DatecsReader.State.TransactionDeclined(
            info, stats, configuration, transaction, transactionConfig = null,
            reason = reason, showFailureMessage = showFailureMessage
        )
        else -> throw UnexpectedCommandError(current = this, response = response)
    }

    /**
     * @see DatecsReader.State.OnlinePinEntrance
     * @see DatecsReader.State.OnlinePinEntranceCanceledByReader
     * @see DatecsReader.State.TransactionValidating
     * @see DatecsReader.State.TransactionValidated
     */
    private fun ReaderState.onOnlinePinCompleted(response: CroneCommand): ReaderState = when (this) {
        is DatecsReader.State.OnlinePinEntrance -> {
            // Online PIN completion moves to authorization with this response as the only result.
            DatecsReader.State.TransactionAuthRequired(info, stats, configuration, transaction, transactionConfig,
                response = listOf(response.rawData())
            )
        }
        is DatecsReader.State.OnlinePinEntranceCanceledByReader -> {
            // PIN canceled on the reader still continues to authorization.
            DatecsReader.State.TransactionAuthRequired(info, stats, configuration, transaction, transactionConfig,
                response = listOf(response.rawData())
            )
        }
        is DatecsReader.State.TransactionValidating,
        is DatecsReader.State.TransactionValidated -> this
        else -> throw UnexpectedCommandError(current = this, response = response)
    }

    /**
     * @see DatecsReader.State.WaitingCardStatus
     * @see DatecsReader.State.TransactionFetchingCardState
     * @see DatecsReader.State.FetchingCardPresenceStats
     * @see DatecsReader.State.TransactionInitializing
     * @see DatecsReader.State.CardPresentStatus
     * @see DatecsReader.State.Disconnecting
     */
    private fun ReaderState.onCardStatus(response: CroneCommand): ReaderState = when {
        (response.status != 0) || (response.size != 1) -> DatecsReader.State.Disconnecting
        else -> {
            // The response must be a single byte with status 0; otherwise the reader disconnects.
            // A byte of 1 means the card is inserted, and any other value means it is not present.
            val cardState = when (response[0]) {
                1.toByte() -> CardPresenceState.CardInserted
                else -> CardPresenceState.NotPresented
            }
            // Every state that accepts a card status stores the result in stats.cardState.
            when (this) {
                is DatecsReader.State.WaitingCardStatus -> {
                    DatecsReader.State.CardPresentStatus(
                        info, stats.copy(cardPresenceState = cardState),
                        configuration, transaction, transactionConfig, payload
                    )
                }
                is DatecsReader.State.TransactionFetchingCardState -> {
                    DatecsReader.State.TransactionInitializing(
                        info, stats.copy(cardPresenceState = cardState),
                        configuration, transaction, descriptors, context, command, scheduledFailure
                    )
                }
                is DatecsReader.State.FetchingCardPresenceStats -> {
                    // A card-presence check outside a transaction returns to Configured.
                    DatecsReader.State.Configured(info, stats.copy(cardPresenceState = cardState), configuration)
                }
                is DatecsReader.State.Disconnecting -> this
                else -> throw UnexpectedCommandError(current = this, response = response)
            }
        }
    }

    /**
     * Only the card state in stats changes here; the state itself stays the same. States not
     * listed are returned unchanged.
     */
    private fun ReaderState.onCardPresented(cardState: CardPresenceState): ReaderState = when (this) {
        is DatecsReader.State.Ready -> {
            DatecsReader.State.Ready(info, stats.copy(cardPresenceState = cardState), configuration)
        }
        is DatecsReader.State.WaitingForAmount -> {
            DatecsReader.State.WaitingForAmount(info, stats.copy(cardPresenceState = cardState), configuration)
        }
        is DatecsReader.State.TransactionInitializing -> {
            DatecsReader.State.TransactionInitializing(
                info, stats.copy(cardPresenceState = cardState),
                configuration, transaction, descriptors, context, command, scheduledFailure
            )
        }
        is DatecsReader.State.TransactionInitialized -> {
            DatecsReader.State.TransactionInitialized(
                info, stats.copy(cardPresenceState = cardState),
                configuration, transaction, descriptors, context
            )
        }
        is DatecsReader.State.TransactionMessageFromReader -> {
            DatecsReader.State.TransactionMessageFromReader(
                info, stats.copy(cardPresenceState = cardState),
                configuration, transaction, message, descriptors, context
            )
        }
        else -> this
    }

    /**
     * TransactionInitialized is not listed here, unlike in onCardPresented, so a removal leaves
     * its stats unchanged.
     */
    private fun ReaderState.onCardRemoved(response: CroneCommand): ReaderState = when (this) {
        is DatecsReader.State.CardPresentStatus -> {
            DatecsReader.State.CardPresentStatus(
                info, stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration, transaction, transactionConfig, payload
            )
        }
        is DatecsReader.State.Ready -> {
            DatecsReader.State.Ready(
                info, stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration
            )
        }
        is DatecsReader.State.WaitingForAmount -> {
            DatecsReader.State.WaitingForAmount(
                info, stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration
            )
        }
        is DatecsReader.State.TransactionInitializing -> {
            DatecsReader.State.TransactionInitializing(
                info, stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration, transaction, descriptors, context, command, scheduledFailure
            )
        }
        is DatecsReader.State.ShowingRemoveCardMessage -> {
            DatecsReader.State.ShowingRemoveCardMessage(
                info, stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration, transaction, transactionConfig, payload, command
            )
        }
        is DatecsReader.State.RemoveCardMessageShown -> {
            DatecsReader.State.RemoveCardMessageShown(
                info, stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration, transaction, transactionConfig, payload
            )
        }
        is DatecsReader.State.TransactionMessageFromReader -> {
            DatecsReader.State.TransactionMessageFromReader(
                info, stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration, transaction, message, descriptors, context
            )
        }
        else -> this
    }

    /**
     * @see DatecsReader.State.WaitingForGratuity
     * @see DatecsReader.State.GratuityProvided
     * @see DatecsReader.State.CancelingGratuityRequest
     * @see DatecsReader.State.TransactionDeclined
     */
    private fun ReaderState.onCaptureGratuity(response: CroneCommand): ReaderState = when (this) {
        is DatecsReader.State.WaitingForGratuity -> {
            // The amount is read from the response only when status is 0; otherwise it is 0.
            DatecsReader.State.GratuityProvided(
                info, stats, configuration, transaction, requestType,
                gratuity = if (response.status == 0) {
                    response.toGratuityAmount()
                } else 0L,
                status = when (response.status) {
                    // Status codes map to gratuity results: 0 is Ok, 9 is Timeout, 18 is Canceled,
                    // and any other code is GeneralError.
                    0 -> GratuityManager.GratuityStatus.Ok
                    9 -> GratuityManager.GratuityStatus.Timeout
                    18 -> GratuityManager.GratuityStatus.Canceled
                    else -> GratuityManager.GratuityStatus.GeneralError
                }
            )
        }
        is DatecsReader.State.CancelingGratuityRequest -> {
            // Any response while a gratuity request is being canceled ends the transaction as
            // declined with no transaction config, whatever its status.
            DatecsReader.State.TransactionDeclined(
                info, stats, configuration, transaction, transactionConfig = null,
                reason = reason
            )
        }
        else -> this
    }

    /**
     * Runs only when the reader reports status 0; any other status leaves the state untouched. A
     * transaction that has started or is already showing a reader message switches to the
     * InsertCard message, and every other state is returned as is.
     */
    private fun onTryOtherInterface(current: ReaderState, command: CroneCommand) = command.status
            .takeIf { it == 0 }?.let {
                // The message states are rebuilt with the fields of the current state, so only the
                // message type changes.
                when (current) {
                    is State.TransactionInitialized -> with(current) {
                        State.TransactionMessageFromReader(
                            info,
                            stats,
                            configuration,
                            transaction,
                            TransactionPaymentMessagesManager.MessageType.InsertCard,
                            descriptors,
                            context
                        )
                    }
                    is State.TransactionMessageFromReader -> with(current) {
                        State.TransactionMessageFromReader(
                            info,
                            stats,
                            configuration,
                            transaction,
                            TransactionPaymentMessagesManager.MessageType.InsertCard,
                            descriptors,
                            context
                        )
                    }
                    else -> current
                }
            }
            ?: current

    /**
     * Unlike the other-interface case, only a freshly initialized transaction switches to
     * UseAnotherCard. A transaction already showing a message keeps it, and a non-zero status
     * changes nothing.
     */
    private fun onTryOtherCard(current: ReaderState, command: CroneCommand) = command.status
            .takeIf { it == 0 }?.let {
                when (current) {
                    is State.TransactionInitialized -> with(current) {
                        State.TransactionMessageFromReader(
                            info,
                            stats,
                            configuration,
                            transaction,
                            TransactionPaymentMessagesManager.MessageType.UseAnotherCard,
                            descriptors,
                            context
                        )
                    }
                    else -> current
                }
            }
            ?: current

    /**
     * Status 0 moves a started transaction, or one showing a different message, to
     * OnDeviceCVMRequired. When that message is already shown, the same state instance is returned
     * rather than an equal copy.
     */
    private fun onDeviceCvmRequired(current: ReaderState, command: CroneCommand) = command.status
            .takeIf { it == 0 }
            ?.let {
                when (current) {
                    is State.TransactionInitialized -> with(current) {
                        State.TransactionMessageFromReader(
                            info,
                            stats,
                            configuration,
                            transaction,
                            TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                            descriptors,
                            context
                        )
                    }
                    is State.TransactionMessageFromReader -> current.takeIf { it.message == TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired }
                            ?: with(current) {
                                // Reached only when the current message differs from
                                // OnDeviceCVMRequired.
                                State.TransactionMessageFromReader(
                                    info,
                                    stats,
                                    configuration,
                                    transaction,
                                    TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                                    descriptors,
                                    context
                                )
                            }
                    else -> current
                }
            } ?: current

    /**
     * The command is sent only when the receiver is of type T; otherwise it is dropped with a
     * debug log and no sequence number is consumed.
     */
    private inline fun <reified T : ReaderState> ReaderState.doSendIfInState(command: ReaderCommand) =
            when (this) {
                is T -> doSend(command)
                else -> logger.d("Command: ${command::class.java.simpleName} was dropped. Condition is not met.")
            }

    /**
     * Each send takes the next sequence value, so every command that reaches the transport gets
     * its own number, including repeated sends of the same command.
     */
    private fun doSend(command: ReaderCommand) = transport.command(
        ReaderV2Transport.Command.Send(
            command.toCroneCommand(sequence.nextValue())
        )
    )

    /**
     * Returns the state unchanged while the reader is not connected. In any state that counts as
     * connected, the action is rejected with an AssertionError naming both the state and the
     * action.
     */
    private inline fun ReaderState.throwIfConnected(action: Action): ReaderState {
        if (!isConnected()) {
            return this
        }

        throw UnsupportedActionError(this, action)
    }

    /**
     * Same rule for reader responses: the state is returned as is while not connected, and in a
     * connected state the response is reported as unexpected.
     */
    private inline fun ReaderState.throwIfConnected(response: CroneCommand): ReaderState {
        if (!isConnected()) {
            return this
        }

        throw UnexpectedCommandError(this, response)
    }

    /**
     * Only the listed link and sleep states count as not connected. Every other state, including
     * any state added later, is treated as connected.
     */
    private fun ReaderState.isConnected() = when (this) {
        is State.Disconnecting,
        is State.Disconnected,
        is State.AttachedToTransport,
        is State.FallingInSleep,
        is State.Connecting,
        is State.Sleeping,
        is State.DeepSleep,
        is State.AwaitingAwake -> false
        else -> true
    }

    /**
     * Inputs to the reader state machine. Each action's toString gives the text used in
     * UnsupportedActionError and logs.
     */
    sealed class Action {
        internal object Connect : Action() {
            override fun toString() = "Connect"
        }

        internal object Connected : Action() {
            override fun toString() = "Connected"
        }

        /**
         * toString leaves out cnData, so the raw bytes never appear in the error text.
         */
        class AwaitingRx(val cnData: ByteArray) : Action() {
            override fun toString() = "AwaitingRx"
        }

        internal object WakeUp : Action() {
            override fun toString() = "WakeUp"
        }

        class SendWakeupChain(val data: ByteArray) : Action() {
            override fun toString() = "SendWakeupChain"
        }

        internal object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }

        internal object DisconnectTransport : Action() {
            override fun toString() = "DisconnectTransport"
        }

        /**
         * toString prints only "Request", so the wrapped command does not appear in error
         * messages.
         */
        class Request(val command: ReaderCommand) : Action() {
            override fun toString() = "Request"
        }

        class Response(val request: CroneCommand?, val response: CroneCommand) : Action() {
            override fun toString() = "Response"
        }

        class SetEncryption(val encryption: ChannelEncryption) : Action() {
            override fun toString() = "SetEncryption"
        }

        internal object SetKeyIsInvalid : Action() {
            override fun toString() = "SetKeyIsInvalid"
        }

        internal object CommandTimeout : Action() {
            override fun toString() = "CommandTimeout"
        }

        internal object CommandNotSent : Action() {
            override fun toString() = "CommandNotSent"
        }

        internal object CheckSleep : Action() {
            override fun toString() = "CheckSleep"
        }

        class ConfigurationStart(val message: String, val context: ReaderConfigurator.ConfigurationContext) :
                Action() {
            override fun toString() = "StartConfiguration"
        }

        class ConfigurationBatch(
            val commands: List<ParametrisedCommand>,
            val context: String
        ) : Action() {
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

        internal object SetNotConfiguredState : Action() {
            override fun toString() = "SetNotConfiguredState"
        }

        class UpdateDescriptorsBatch(
            val context: String,
            val commands: List<ParametrisedCommand>
        ) : Action() {
            override fun toString() = "UpdateDescriptorsBatch"
        }

        class UpdateDescriptorsDone(val status: ReaderUpdateStatus) : Action() {
            override fun toString() = "UpdateDescriptorsDone"
        }

        class UpdateDescriptorsFailed(val error: ReaderConfigurator.Error, val message: String) : Action() {
            override fun toString() = "UpdateDescriptorsFailed"
        }

        /**
         * This one and SetWaitingForAmount have no toString override, so they print as the default
         * class name and hash instead of a readable label.
         */
        class SetReady(val message: String) : Action()

        class SetWaitingForAmount(val message: String) : Action()

        /**
         * The transaction-related actions include the transaction id in toString so that log lines
         * can be matched to one payment.
         */
        class StartTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString() = "StartTransaction[${transaction.id}]"
        }

        class TransactionApproved(
            val id: UUID,
            val payload: TransactionApprovedPayload
        ) : Action() {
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

        class RequestGratuity(
            val transaction: TransactionInfo,
            val requestType: GratuityRequestType,
            val command: ParametrisedCommand.Builder
        ) :
                Action() {
            override fun toString() = "RequestGratuity[${transaction.id}]"
        }

        class ShowGratuityErrorMessage(
            val id: UUID,
            val message: String,
            val error: GratuityValueError
        ) : Action() {
            override fun toString() = "ShowGratuityErrorMessage[$id]"
        }

        class FailGratuity(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "FailGratuity[$id]"
        }

        class SetGratuityValue(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetGratuityValue[${transaction.id}]"
        }

        class SetFinalAmount(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetFinalAmount[${transaction.id}]"
        }

        class SelectInstallment(val id: UUID, val option: InstallmentOption) : Action() {
            override fun toString() = "SelectInstallment[$id]"
        }

        class WaitForInstallment(
            val id: UUID,
            val options: List<InstallmentOption>,
            val message: String
        ) : Action() {
            override fun toString() = "WaitForInstallment[$id]"
        }

        class FailInstallment(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "FailInstallment[$id]"
        }

        class InitTransaction(val command: ParametrisedCommand.Builder, val context: String) : Action() {
            /**
             * The context string and the command builder are left out, so every InitTransaction
             * logs with the same label.
             */
            override fun toString(): String = "InitTransaction"
        }

        class InitTransactionFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString(): String = "InitTransactionFailed"
        }

        class RequestAuth(
            val id: UUID,
            val config: TransactionConfig,
            val response: List<ByteArray>
        ) : Action() {
            /**
             * Only the id is printed. The response chunks are ByteArray, whose default toString
             * shows a type and hash rather than contents, and leaving them out keeps payload bytes
             * out of log lines.
             */
            override fun toString(): String = "RequestAuth[$id]"
        }

        class RequestValidation(
            val id: UUID,
            val config: TransactionConfig,
            val response: List<ByteArray>
        ) : Action() {
            /**
             * As with RequestAuth, the label holds only the id and never the response bytes.
             */
            override fun toString(): String = "RequestValidation[$id]"
        }

        /* Update transaction info */
        class UpdateTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString(): String = "UpdateTransaction"
        }

        class TransactionAuthorizerBatch(
            val id: UUID,
            val commands: List<ParametrisedCommand>,
            val transactionConfig: TransactionConfig
        ) : Action() {
            /**
             * The command list and config are left out of the label, so a long batch still logs as
             * one short line.
             */
            override fun toString(): String = "TransactionAuthorizerBatch[$id]"
        }

        class TransactionAuthorizerBatchDone(val id: UUID) : Action() {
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
             * This action has no id field of its own, so the label takes the id from the carried
             * transaction.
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
             * The message, merchant info and approved payload are not printed; only the id
             * appears.
             */
            override fun toString(): String = "TransactionRequireSignature[$id]"
        }

        class TransactionSignatureCollected(val id: UUID, val signature: Signature) : Action() {
            /**
             * The collected signature is never part of the label.
             */
            override fun toString(): String = "TransactionSignatureCollected[$id]"
        }

        class TransactionSignatureFailed(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String = "TransactionSignatureFailed[$id]"
        }

        class GetCardStatus(val transactionId: UUID) : Action() {
            override fun toString(): String = "GetCardStatus[$transactionId]"
        }

        class ShowRemoveCardMessage(val command: RemoveCardCommand.ShowRemoveCardMessage) : Action() {
            override fun toString(): String = "ShowRemoveCardMessage"
        }

        class RemoveCard(val transactionId: UUID) : Action() {
            override fun toString(): String = "RemoveCard[$transactionId]"
        }

        class ShowApprovedMessage(val transactionId: UUID, val message: String) : Action() {
            override fun toString(): String = "ShowApprovedMessage[$transactionId]"
        }

        class SetApprovedMessageShown(val transactionId: UUID) : Action() {
            override fun toString(): String = "SetApprovedMessageShown[$transactionId]"
        }

        class ShowThankYouMessage(val transactionId: UUID, val message: String) : Action() {
            override fun toString(): String = "ShowThankYouMessage[$transactionId]"
        }

        /**
         * @property transactionId Transaction unique identifier
         * @property message a message that the payment was canceled
         */
        class ShowPaymentCanceledMessage(val transactionId: UUID, val message: String) : Action() {
            override fun toString(): String = "ShowPaymentCanceledMessage[$transactionId]"
        }

        class CompleteTransaction(val transactionId: UUID) : Action() {
            override fun toString(): String = "CompleteTransaction[$transactionId]"
        }

        class CancelTransaction(val transactionId: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String = "CancelTransaction[$transactionId]"
        }

        /**
         * This is a singleton with no data, so an `is` check and an identity check both match it.
         */
        object StopTransaction : Action() {
            override fun toString(): String = "StopTransaction"
        }

        class SetUpdating(val message: String) : Action() {
            /**
             * The message is not included, so every SetUpdating logs identically.
             */
            override fun toString(): String = "SetUpdating"
        }

        class UpdateRunCommand(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String = "UpdateRunCommand"
        }

        class UpdateSetInProgress(
            val commands: List<ParametrisedCommand>,
            val context: DatecsSoftwareUpdater.UpdateContext
        ) : Action() {
            override fun toString(): String = "UpdateSetInProgress"
        }

        class UpdateSetFailed(val error: UpdateReaderError) : Action() {
            override fun toString(): String = "UpdateSetFailed"
        }

        /**
         * Update actions without data are objects, so one instance is shared by every use.
         */
        object UpdateSetBatch : Action() {
            override fun toString(): String = "UpdateSetBatch"
        }

        object UpdateRestart : Action() {
            override fun toString(): String = "UpdateRestart"
        }

        class UpdateSetRebooting(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String = "UpdateSetRebooting"
        }

        object UpdateReconnect : Action() {
            override fun toString(): String = "UpdateReconnect"
        }

        object UpdateRebootTimeout : Action() {
            override fun toString(): String = "UpdateRebootTimeout"
        }
    }
}
