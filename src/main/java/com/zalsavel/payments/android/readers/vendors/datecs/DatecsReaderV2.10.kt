package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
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
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import java.util.UUID

// Datecs V2 reader. Holds state transition helpers that adjust the transaction message,
// the connection checks, and the sealed set of actions the reader can be asked to perform.
internal class DatecsReaderV2(
    private val transport: ReaderV2Transport,
    private val logger: Log,
    private val sequence: SequenceNumberImpl
) : DatecsReader {
    /**
     * Runs only when the reader reports status 0; any other status leaves the state untouched. A
     * transaction that has started or is already showing a reader message switches to the
     * InsertCard message, and every other state is returned as is.
     */
    private fun onTryOtherInterface(current: ReaderState, command: CroneCommand) = command.status
            .takeIf { it == 0.toByte() }?.let {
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
            .takeIf { it == 0.toByte() }?.let {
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
            .takeIf { it == 0.toByte() }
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

    private class UnsupportedActionError(
        current: ReaderState,
        action: Action
    ) : AssertionError(
        "Action $action is not supported in state $current"
    )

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

    private class UnexpectedCommandError(
        current: ReaderState,
        response: CroneCommand
    ) : AssertionError(
        "Command $response is not expected in state $current"
    )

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

        class Response(val request: CroneCommand, val response: CroneCommand) : Action() {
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
    }
}
