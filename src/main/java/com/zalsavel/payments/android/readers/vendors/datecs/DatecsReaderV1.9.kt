package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

import java.util.UUID

class DatecsReaderV1 internal constructor(
    private val transport: ReaderV1Transport,
    private val logger: Log,
    private val sequence: SequenceNumberImpl
) : DatecsReader {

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
        class Response(val request: CroneCommand, val response: CroneCommand) : Action() {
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
        class WaitForInstallment(val id: UUID, val options: List<InstallmentOption>, val message: String?) : Action() {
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
    }

    /**
     * This extends AssertionError, which is an Error rather than an Exception, so a catch of
     * Exception does not stop it.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")
}
