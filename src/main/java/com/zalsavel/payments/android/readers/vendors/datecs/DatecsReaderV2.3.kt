package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

import kotlin.reflect.KClass

internal class DatecsReaderV2 : DatecsReader {

    /**
     * Action is sealed and reduce uses a when expression with no else branch. Adding a subclass
     * therefore fails to compile until reduce gets a matching branch.
     */
    sealed class Action {
        class Connect : Action() {
            override fun toString(): String = "Connect"
        }

        class Connected : Action() {
            override fun toString(): String = "Connected"
        }

        /**
         * cnData is carried into the Sleeping state when this arrives while Connecting. In any
         * other state it is discarded.
         */
        class AwaitingRx(val cnData: CnData) : Action()

        class WakeUp : Action()

        class SendWakeupChain(val command: ReaderCommand<*, *>) : Action()

        /**
         * The default is false, so a plain Disconnect() is the non-forced variant.
         */
        class Disconnect(val forceClose: Boolean = false) : Action() {
            override fun toString(): String = "Disconnect: forceClose=$forceClose"
        }

        class DisconnectTransport : Action() {
            override fun toString(): String = "DisconnectTransport"
        }

        class StopTransaction : Action() {
            override fun toString(): String = "StopTransaction"
        }

        class Request(val command: ReaderCommand<*, *>) : Action() {
            /**
             * Only the simple class name is logged, keeping log lines short and free of the
             * command's contents.
             */
            override fun toString(): String = "Request(command=${command.javaClass.simpleName})"
        }

        class Response(val result: ReaderCommand.Result<*>,
                       val command: ReaderCommand<*, *>) : Action() {
            /**
             * The result is rendered with its own toString, so whatever it prints ends up in the
             * log.
             */
            override fun toString(): String = "Response(command=${command.javaClass.simpleName}, result=$result)"
        }

        class SetEncryption : Action() {
            override fun toString(): String = "SetEncryption"
        }

        class SetKeyIsInvalid : Action() {
            override fun toString(): String = "SetKeyIsInvalid"
        }

        class CommandTimeout(val command: ReaderCommand<*, *>) : Action() {
            override fun toString(): String = "CommandTimeout(command=${command.javaClass.simpleName})"
        }

        class CommandNotSent(val command: ReaderCommand<*, *>,
                             val error: Throwable) : Action() {

            override fun toString(): String = "CommandNotSent(command=${command.javaClass.simpleName}, error=$error)"
        }

        class CheckSleep : Action() {
            override fun toString(): String = "CheckSleep"
        }

        //region Configuration
        class ConfigurationStart : Action() {
            override fun toString(): String = "ConfigurationStart"
        }

        class ConfigurationBatch(val batchCommands: List<ReaderCommand<*, *>>) : Action() {
            override fun toString(): String {
                return "ConfigurationBatch(batchCommands=${batchCommands.map { it.javaClass.simpleName }})"
            }
        }

        class ConfigurationBatchResult(val downgradeCursor: Boolean) : Action() {
            override fun toString(): String {
                return "ConfigurationBatchResult(downgradeCursor=$downgradeCursor)"
            }
        }

        class FinishConfigurationCommand : Action() {
            override fun toString(): String {
                return "FinishConfigurationCommand"
            }
        }

        class ConfigurationFailed : Action() {
            override fun toString(): String {
                return "ConfigurationFailed"
            }
        }

        class ConfigurationDone(val configuration: Configuration) : Action() {
            override fun toString(): String {
                return "ConfigurationDone"
            }
        }

        class SetNotConfiguredState : Action() {
            override fun toString(): String {
                return "SetNotConfigured"
            }
        }
        //endregion

        //region Update Descriptors
        class UpdateDescriptorsBatch : Action() {
            override fun toString(): String {
                return "UpdateDescriptorsBatch"
            }
        }

        class UpdateDescriptorsDone : Action() {
            override fun toString(): String {
                return "UpdateDescriptorsDone"
            }
        }

        class UpdateDescriptorsFailed : Action() {
            override fun toString(): String {
                return "UpdateDescriptorsFailed"
            }
        }
        //endregion

        //region Descriptors Fetch
        class DescriptorFetcherBatch : Action() {
            override fun toString(): String {
                return "DescriptorFetcherBatch"
            }
        }

        class SetHasDescriptors(val descriptors: PublicKeyDescriptors?) : Action()

        class DescriptorFetcherFailed : Action()
        //endregion

        //region Transaction
        class StartTransaction(val amount: Money?) : Action(), ReaderState.StateTransitionValidator {
            /**
             * A transaction can only start once descriptors are present. Any other state rejects
             * it through the validator.
             */
            override fun canHandle(atState: KClass<out ReaderState>): Boolean {
                return when (atState) {
                    State.HasDescriptors::class -> true
                    else -> false
                }
            }

            override fun toString(): String {
                return "StartVendorTransaction(amount=${amount?.amount})"
            }
        }

        class TransactionApproved : Action()

        class SetReady : Action() {
            override fun toString(): String {
                return "SetReady"
            }
        }

        class SetWaitingForAmount : Action() {
            override fun toString(): String {
                return "SetWatingForAmount"
            }
        }

        //region Init
        class RequestGratuity(val percent: Int?,
                              val info: MerchantInfo.General,
                              val config: Configuration,
                              val source: InitTransactionSource) : Action(), ReaderState.StateTransitionValidator {

            override fun canHandle(atState: KClass<out ReaderState>): Boolean {
                return when (atState) {
                    // A gratuity is only requested while the transaction is being created.
                    State.TransactionCreating::class -> true
                    else -> false
                }
            }

            override fun toString(): String {
                return "RequestGratuity(percent=$percent)"
            }
        }

        class ShowGratuityErrorMessage : Action() {
            override fun toString(): String {
                return "ShowGratuityErrorMessage"
            }
        }

        class FailGratuity : Action() {
            override fun toString(): String {
                return "FailGratuity"
            }
        }

        class SetGratuityValue(val gratuity: Int?) : Action(), ReaderState.StateTransitionValidator {
            override fun canHandle(atState: KClass<out ReaderState>): Boolean {
                return when (atState) {
                    // The gratuity value is only accepted after the reader has entered
                    // TransactionRequiredGratuity.
                    State.TransactionRequiredGratuity::class -> true
                    else -> false
                }
            }

            override fun toString(): String {
                return "SetGratuityValue(gratuity=$gratuity)"
            }
        }

        class SelectInstallment(val availableInstallments: List<Int>) : Action(), ReaderState.StateTransitionValidator {
            override fun canHandle(atState: KClass<out ReaderState>): Boolean {
                return when (atState) {
                    // An installment selection is only valid in TransactionSelectedInstallment.
                    State.TransactionSelectedInstallment::class -> true
                    else -> false
                }
            }

            override fun toString(): String {
                // joinToString already separates items with ", ", so each item is followed by its
                // own comma as well.
                return "SelectInstallment(selected=${availableInstallments.joinToString { "$it," }})"
            }
        }

        class WaitForInstallment : Action() {
            override fun toString(): String {
                return "WaitForInstallment"
            }
        }

        class FailInstallment : Action() {
            override fun toString(): String {
                return "FailInstallment"
            }
        }

        class SetFinalAmount(val finalAmount: Money?) : Action(), ReaderState.StateTransitionValidator {
            override fun canHandle(atState: KClass<out ReaderState>): Boolean {
                return when (atState) {
                    // The final amount can only be set from HasDescriptors, before a transaction
                    // exists.
                    State.HasDescriptors::class -> true
                    else -> false
                }
            }

            override fun toString(): String {
                return "SetFinalAmount(selected=$finalAmount)"
            }
        }

        class InitTransaction(val info: MerchantInfo.General,
                              val config: Configuration,
                              val source: InitTransactionSource,
                              val gratuityMinor: Long,
                              val installment: Int?) : Action(), ReaderState.StateTransitionValidator {

            /**
             * InitTransaction is accepted straight from HasDescriptors, or after an installment
             * has been chosen.
             */
            override fun canHandle(atState: KClass<out ReaderState>): Boolean {
                return when (atState) {
                    State.HasDescriptors::class -> true
                    State.TransactionSelectedInstallment::class -> true
                    else -> false
                }
            }

            override fun toString(): String {
                return "InitTransaction($source, gratuity=$gratuityMinor, installment=$installment)"
            }
        }

        class RequestAuth(val payload: ReaderCommand.Result<Payload.RequestAuth>) : Action(), ReaderState.StateTransitionValidator {
            override fun canHandle(atState: KClass<out ReaderState>): Boolean {
                return when (atState) {
                    // Authorization can be requested from HasDescriptors as well as
                    // TransactionCreated, so this path does not require the transaction to have
                    // been created first.
                    State.HasDescriptors::class -> true
                    State.TransactionCreated::class -> true
                    else -> false
                }
            }
        }

        class RequestValidation(val payload: ReaderCommand.Result<Payload.RequestValidation>) : Action()

        class InitTransactionFailed(val error: Throwable?) : Action()
        //endregion

        //region Authorizing
        class TransactionAuthorizerBatch(val batchCommands: List<ReaderCommand<*, *>>) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerBatch(batchCommands=${batchCommands.map { it.javaClass.simpleName }})"
            }
        }

        class TransactionAuthorizerBatchDone : Action()

        class TransactionAuthorizerRunCommand(val command: ReaderCommand<*, *>) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerRunCommand(command=${command.javaClass.simpleName})"
            }
        }

        class TransactionAuthorizerFailed : Action()
        //endregion

        class GetCardStatus : Action()
        class ShowRemoveCardMessage : Action()
        class RemoveCard : Action()

        //region UpdateTransaction
        class UpdateTransaction(val payload: Payload) : Action()
        //endregion

        class ShowApprovedMessage : Action()

        class SetApprovedMessageShown : Action()

        class ShowPaymentCanceledMessage(val confirmationResult: Payload.ConfirmationResult) : Action()

        class ShowThankYouMessage : Action()

        class CompleteTransaction(val payload: Payload?) : Action()

        class SetTransactionValidated(val payload: Payload.TransactionInfo) : Action()

        class TransactionValidationRestart : Action()

        class SetValidationFailed : Action()

        class TransactionRequireSignature : Action()

        class TransactionSignatureCollected(val signature: Result<ByteArray>) : Action()

        class TransactionSignatureFailed(val error: Throwable?) : Action()

        class CancelTransaction(val payload: Payload.ConfirmationResult?) : Action()

        //region Update Reader
        class SetUpdating : Action() {
            override fun toString(): String {
                return "SetUpdating"
            }
        }

        class UpdateRunCommand(val command: ReaderCommand<*, *>) : Action() {
            override fun toString(): String {
                return "UpdateRunCommand(command=${command.javaClass.simpleName})>"
            }
        }

        class UpdateSetInProgress : Action() {
            override fun toString(): String {
                return "UpdateSetInProgress"
            }
        }

        class UpdateSetFailed(val error: Throwable) : Action() {
            override fun toString(): String {
                return "UpdateSetFailed(error=$error)"
            }
        }

        class UpdateSetBatch : Action() {
            override fun toString(): String {
                return "UpdateSetBatch"
            }
        }

        class UpdateSetRebooting : Action() {
            override fun toString(): String {
                return "UpdateSetRebooting"
            }
        }

        class UpdateRestart : Action() {
            override fun toString(): String {
                return "UpdateRestart"
            }
        }

        class UpdateReconnect : Action() {
            override fun toString(): String {
                return "UpdateReconnect"
            }
        }

        class UpdateRebootTimeout : Action() {
            override fun toString(): String {
                return "UpdateRebootTimeout"
            }
        }
        //endregion

    }

    /**
     * The state starts in AttachedToTransport, not Initial. It is wrapped for thread safety and
     * diagnostics, and the outer name tags its diagnostics.
     */
    private val _state: MutableState<ReaderState> =
            DiagnosticsState(name = "datecs-v2",
                             original = ThreadSafeState(Latest(DatecsReader.State.AttachedToTransport)))
    /**
     * This is the read-only view handed out. All writes go through action on the loop.
     */
    val state: com.zalsavel.android.commons.state.State<ReaderState> = _state


    private val loop = EventsLoop(name = STATE_PROCESSOR_THREAD_NAME, state = state)

    private val logger: Log = ReaderFactory.internal.logger

    /** Realize if some unexpected case happened that we to don't know how to handle.
     * @param current - current state on action atomic block get executed
     * @param action - action that was try to executed in the state [current]
    */
    private class UnsupportedActionError(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")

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
     * The throwable is mapped before the command sees it, so the command's error callback and the
     * log both get the mapped error. Only HwPowerOffError is fed back into the state machine. It
     * is posted rather than reduced in place, so it runs after the action currently being
     * processed.
     */
    private fun handleCommandNotSend(command: ReaderCommand<*, *>, throwable: Throwable) {
        val err = mapFailures(throwable)
        command.error(err)

        when (err) {
            is HwPowerOffError -> post(Action.CommandNotSent(command, err))
        }

        // A warning is logged for every unsent command, whether or not it was fed back as an
        // action.
        logger.w("Error while sending command: $command $err")
    }

    /**
     * This reads the same state the loop was built with, so it reflects the last reduced action,
     * not ones still queued.
     */
    override fun currentState(): ReaderState = loop.state.value
}
