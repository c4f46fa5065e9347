package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.SequenceNumberImpl
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount
import com.zalsavel.payments.android.readers.copy

import java.io.IOException
import java.util.UUID

/**
 * Each on* handler maps the current state and a reader response to the next state. A state that
 * does not expect the response is returned unchanged.
 */
internal class DatecsReaderTouchV1(private val name: String, private val id: String,
                                   baseContext: Context,
                                   private val assets: Assets,
                                   private val configurator: ReaderConfigurator) :
        DatecsReader, ReaderTouchV1Transport.Listener {
    private val logger = createLogger(prefix = "READER-TOUCH")

    /**
     * This is an AssertionError, so handlers that catch only Exception will not swallow it.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")

    /**
     * Every input to the state machine is an Action. toString leaves payloads out, so logs show
     * only the action name, plus the transaction id or error where one is included.
     */
    sealed class Action {
        object Connect : Action() {
            override fun toString(): String = "Connect"
        }

        object TransportReady : Action() {
            override fun toString(): String = "TransportReady"
        }

        class Response(val request: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString(): String = "Response"
        }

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

        class ConfigurationStart(val message: String?, val context: ReaderConfigurator.ConfigurationContext) : Action() {
            override fun toString(): String = "ConfigurationStart"
        }

        class ConfigurationBatch(val commands: List<ParametrisedCommand>, val context: String?) : Action() {
            override fun toString(): String = "ConfigurationBatch"
        }

        class ConfigurationBatchResult(val result: List<ByteArray>, val context: String?) : Action() {
            override fun toString(): String = "ConfigurationBatchResult"
        }

        class FinishConfigurationCommand(val namedCommands: Map<String, NamedCommand>,
                                         val softwareUpdate: ReaderSoftwareUpdate,
                                         val pinByPassSupport: PinByPassSupported) : Action() {
            override fun toString(): String = "FinishConfigurationCommand"
        }

        class ConfigurationFailed(val error: ReaderConfigurator.Error, val message: String?) : Action() {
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

        // The error is included in the log text so failed descriptor updates can be told apart.
        class UpdateDescriptorsFailed(val error: ReaderConfigurator.Error, val message: String?) : Action() {
            override fun toString(): String = "UpdateDescriptorsFailed [$error]"
        }

        class SetReady(val message: String?) : Action() {
            override fun toString(): String = "SetReady"
        }

        class SetWaitingForAmount(val message: String?) : Action() {
            override fun toString(): String = "SetWaitingForAmount"
        }

        // The transaction id is the only transaction detail written to logs.
        class StartTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString(): String = "StartTransaction[${transaction.id}]"
        }

        class TransactionApproved(val id: UUID, val payload: TransactionApprovedPayload?) : Action() {
            override fun toString(): String = "TransactionApproved[$id]"
        }
    }

    /**
     * A single send waits up to 2 s, and connecting waits up to 20 s. This reader receives the
     * transport callbacks.
     */
    private val transport = ReaderTouchV1Transport(baseContext, sendTimeoutMs = 2000L, connectionTimeoutMs = 20_000L, this)

    /**
     * Sequence numbers stay in 1..254, so 0 and 255 are never produced by this generator.
     */
    private val sequence = SequenceNumberImpl(start = 1, min = 1, max = 254)

    private fun onCaptureGratuity(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is DatecsReader.State.WaitingForGratuity -> {
                // The amount is decoded only on status 0. Every other status reports a gratuity of
                // 0.
                val gratuity = if (response.status == 0) {
                    response.toGratuityAmount()
                } else 0L
                // Status codes outside 0, 9 and 18 all collapse into GeneralError.
                val status = when (response.status) {
                    0 -> GratuityManager.GratuityStatus.Ok
                    9 -> GratuityManager.GratuityStatus.Timeout
                    18 -> GratuityManager.GratuityStatus.Canceled
                    else -> GratuityManager.GratuityStatus.GeneralError
                }
                // The transaction fields and request type are carried over. Only the gratuity
                // amount and status are added.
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
     * Only cardPresence changes. Every other field is carried into a new instance of the same
     * state type. States not listed keep their card presence as it was.
     */
    private fun onCardRemoved(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is DatecsReader.State.CardPresentStatus ->
                with(current) {
                    DatecsReader.State.CardPresentStatus(info, stats.copy(cardPresence = CardPresenceState.NotPresented), configuration, transaction, transactionConfig, payload)
                }

            is DatecsReader.State.Ready ->
                with(current) {
                    DatecsReader.State.Ready(info, stats.copy(cardPresence = CardPresenceState.NotPresented), configuration)
                }

            is DatecsReader.State.WaitingForAmount ->
                with(current) {
                    DatecsReader.State.WaitingForAmount(info, stats.copy(cardPresence = CardPresenceState.NotPresented), configuration)
                }

            is DatecsReader.State.TransactionInitializing ->
                with(current) {
                    DatecsReader.State.TransactionInitializing(info, stats.copy(cardPresence = CardPresenceState.NotPresented), configuration, transaction, descriptors, context, command, scheduledFailure)
                }

            is DatecsReader.State.ShowingRemoveCardMessage ->
                with(current) {
                    DatecsReader.State.ShowingRemoveCardMessage(info, stats.copy(cardPresence = CardPresenceState.NotPresented), configuration, transaction, transactionConfig, payload, command)
                }

            is DatecsReader.State.RemoveCardMessageShown ->
                with(current) {
                    DatecsReader.State.RemoveCardMessageShown(info, stats.copy(cardPresence = CardPresenceState.NotPresented), configuration, transaction, transactionConfig, payload)
                }

            is DatecsReader.State.TransactionMessageFromReader ->
                with(current) {
                    DatecsReader.State.TransactionMessageFromReader(info, stats.copy(cardPresence = CardPresenceState.NotPresented), configuration, transaction, message, descriptors, context)
                }
            else -> current
        }
    }

    /**
     * current comes from the barcode-scanner step. command is the command sent in it, or null if
     * none is pending.
     */
    private fun onInitBarcodeScanner(current: DatecsReader.State.EnableBarcodeScanner, command: CroneCommand?, response: CroneCommand): ReaderState {
        // A response counts only if it carries the sequence number of the command this state sent.
        // With no pending command, or a stale or foreign response, the state is returned
        // unchanged.
        return if (command != null && command.sequence == response.sequence) {
            // An invalid reply to the matching command drops the connection rather than continuing
            // configuration.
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
                            context = this.configurationContext
                    )
                }
            } else {
                DatecsReader.State.Disconnecting
            }
        } else {
            current
        }
    }

    private fun onTryOtherInterface(current: ReaderState, command: CroneCommand): ReaderState {
        // A non-zero status means the event did not apply, so the state stays as it is.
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
     * Unlike the other message handlers, this one only reacts in TransactionInitialized. A message
     * already on screen is not replaced by UseAnotherCard.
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

    /**
     * T is reified, so the state type is checked at runtime. On a mismatch the command is logged
     * at debug level and never reaches the transport, and no sequence number is used.
     */
    @Throws(IOException::class)
    private inline fun <reified T : ReaderState> doSendIfInState(current: ReaderState, command: ReaderCommand) {
        if (current is T) {
            doSend(command)
        } else {
            logger.d("Command: $command was dropped. Condition is not met.")
        }
    }

    private fun doSend(command: ReaderCommand) {
        // Every send, including a retry of the same ReaderCommand, takes a fresh sequence number.
        // Responses are matched against that number, not against the command contents.
        transport.command(ReaderTouchV1Transport.Command.Send(command.toCroneCommand(sequence.nextValue())))
    }

    /**
     * Actions that may only arrive while disconnected use this. In a connected state it throws
     * instead of silently ignoring the action.
     */
    private fun throwIfConnected(current: ReaderState, action: Action): ReaderState {
        if (current.isConnected) {
            throw UnsupportedActionError(current, action)
        }
        return current
    }

    /**
     * Only these four states count as not connected. Any other state, including one added later,
     * is treated as connected by default.
     */
    private val ReaderState.isConnected: Boolean
        get() = when (this) {
            is DatecsReader.State.Disconnecting -> false
            is DatecsReader.State.Disconnected -> false
            is DatecsReader.State.AttachedToTransport -> false
            is DatecsReader.State.Connecting -> false
            else -> true
        }

}
