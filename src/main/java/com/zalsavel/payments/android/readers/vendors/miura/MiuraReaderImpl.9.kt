package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.vendors.miura.command.RequestContainer
import com.zalsavel.payments.android.readers.vendors.miura.command.ResponseContainer
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.KeyInjectionConfig
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.MiuraKeyInjector
import java.io.IOException
import java.util.UUID

// The helpers that find a tag in a command response, the map builder for the response,
// and the Action types the reader dispatches.
internal class MiuraReaderImpl(
    private val logger: Log
) : MiuraReader {

    // Runs body on the response tag (tag 1), or returns null if there is none.
    private fun <T> TlvReader.withResponseTag(body: TlvTag.() -> T): T? =
        try {
            // The sequence ends at the first null from next(), and firstOrNull stops at the first
            // tag 1, so tags after it stay unread on this reader. A second call on the same reader
            // continues from that point rather than starting over.
            val tag = generateSequence { next() }
                .firstOrNull { it.tag == 1L }
            if (tag != null) {
                // Whatever body throws, other than IOException, is not caught here and reaches the
                // caller.
                tag.body()
            } else {
                // A missing tag and a read failure both give null, so callers cannot tell the two
                // apart from the result.
                logger.e("Response doesn't contain info section")
                null
            }
        } catch (e: IOException) {
            // An IOException from next() or from body ends up here as null, so a truncated
            // response is not raised to the caller.
            logger.e("Error while processing command response", e)
            null
        }

    // Runs body on the status tag (tag 6), or returns null if there is none.
    private fun <T> TlvReader.withStatusTag(body: TlvTag.() -> T): T? =
        try {
            // This uses the same scan as withResponseTag, but matches tag 6. Tags read before the
            // match are consumed, so calling it after withResponseTag on the same reader only sees
            // what follows tag 1.
            val tag = generateSequence { next() }
                .firstOrNull { it.tag == 6L }
            if (tag != null) {
                tag.body()
            } else {
                logger.e("Response doesn't contain info section")
                null
            }
        } catch (e: IOException) {
            logger.e("Error while processing command response", e)
            null
        }

    /**
     * This flattens the children of the first tag 1 into a map keyed by tag number. Tags outside
     * that container are ignored.
     */
    private fun TlvReader.toMap(): Map<Long, TlvTag> =
        try {
            val infoTag = generateSequence { next() }
                .firstOrNull { it.tag == 1L }

            // If there is no tag 1, the result is an empty map, so lookups on it give null rather
            // than failing.
            val reader = infoTag?.read()?: return mapOf()
            // When a tag number repeats inside the container, toMap keeps the last occurrence. For
            // example, children 2, 5, 2 give two entries, and key 2 maps to the second tag.
            generateSequence { reader.next() }
                .map { it.tag to it }
                .toMap()

        } catch (e: IOException) {
            // A read failure part way through discards any children already read and returns an
            // empty map, never a partial one.
            logger.e("Error while processing Reset command response", e)
            mapOf<Long, TlvTag>()
        }

    /**
     * Because Action is sealed, a when over it can be checked as exhaustive. Each subtype
     * overrides toString so the log shows a fixed name instead of a class name with a hash.
     */
    sealed class Action {
        object Connect : Action() {
            override fun toString() = "Connect"
        }

        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }

        object TransportReady : Action() {
            override fun toString() = "TransportReady"
        }

        object TransportDisconnected : Action() {
            override fun toString() = "TransportDisconnected"
        }

        object CommandTimeout : Action() {
            override fun toString() = "CommandTimeout"
        }

        object CommandNotSent : Action() {
            override fun toString() = "CommandNotSent"
        }

        /**
         * Only the name is printed, never the command itself.
         */
        class Request(val command: ReaderCommand) : Action() {
            override fun toString() = "Request"
        }

        /**
         * The sent request travels with its response, so the handler can match a reply to the
         * command that produced it.
         */
        class Response(
            val command: RequestContainer,
            val response: ResponseContainer
        ) : Action() {
            override fun toString() = "Response"
        }

        object InvalidTransport : Action() {
            override fun toString() = "InvalidTransport"
        }

        object FetchKeyStatus : Action() {
            override fun toString() = "FetchKeyStatus"
        }

        object SetKeyIsValid : Action() {
            override fun toString() = "SetKeyIsValid"
        }

        /**
         * This is the only toString that prints a payload value, the error.
         */
        class SetInjectionFailed(val error: MiuraKeyInjector.Error) : Action() {
            override fun toString() = "SetInjectionFailed[$error]"
        }

        class StartKeyInjection(val message: String, val config: KeyInjectionConfig) : Action() {
            override fun toString() = "StartKeyInjection"
        }

        class SetKeyInjectionBatch(
            val commands: List<ParametrisedCommand>,
            val config: KeyInjectionConfig
        ) : Action() {
            override fun toString() = "SetKeyInjectionBatch"
        }

        class RunKeyInjectionCommand(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString() = "RunKeyInjectionCommand"
        }

        class SetKeyInjectionBatchResult(
            val results: List<ByteArray>,
            val config: KeyInjectionConfig
        ) : Action() {
            override fun toString() = "SetKeyInjectionBatchResult"
        }

        class ConfigurationStart(
            val message: String,
            val context: ReaderConfigurator.ConfigurationContext
        ) : Action() {
            override fun toString() = "ConfigurationStart"
        }

        class ConfigurationBatch(
            val commands: List<ParametrisedCommand>,
            val context: String
        ) : Action() {
            override fun toString() = "ConfigurationBatch"
        }

        class ConfigurationBatchResult(val result: List<ByteArray>, val context: String) :
            Action() {
            override fun toString() = "ConfigurationBatchResult"
        }

        class FinishConfiguration(
            val namedCommands: Map<String, NamedCommand>,
            val softwareUpdate: ReaderSoftwareUpdate,
            val pinByPassSupport: PinByPassSupported
        ) : Action() {
            override fun toString() = "FinishConfiguration"
        }

        class ConfigurationFailed(
            val error: ReaderConfigurator.Error,
            val message: String
        ) : Action() {
            override fun toString() = "ConfigurationFailed"
        }

        class ConfigurationDone(val configuration: ReaderConfiguration) : Action() {
            override fun toString() = "ConfigurationDone"
        }

        object SetNotConfiguredState : Action() {
            override fun toString() = "SetNotConfiguredState"
        }

        class SetReady(val message: String) : Action() {
            override fun toString() = "SetReady"
        }

        class SetWaitingForAmount(val message: String) : Action() {
            override fun toString() = "SetWaitingForAmount"
        }

        /**
         * Only the transaction id goes into the string. Amounts, messages, byte arrays and
         * commands in these actions stay out of the log text.
         */
        class StartTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString() = "StartTransaction[${transaction.id}]"
        }

        class TransactionApproved(val id: UUID, val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "TransactionApproved[$id]"
        }

        class RequestCard(
            val transactionId: UUID,
            val command: ParametrisedCommand.Builder,
            val noResponse: Boolean
        ) : Action() {
            override fun toString() = "RequestCard[$transactionId]"
        }

        class RequestCardTimeout(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "RequestCardTimeout[$id]"
        }

        class WaitForCard(val transactionId: UUID) : Action() {
            override fun toString() = "WaitForCard[$transactionId]"
        }

        class SetHasDescriptors(val transactionId: UUID, val descriptors: List<ByteArray>) :
            Action() {
            override fun toString() = "SetHasDescriptors[$transactionId]"
        }

        class FailDescriptorsFetching(
            val transactionId: UUID,
            val reason: TransactionFailureReason
        ) : Action() {
            override fun toString() = "FailDescriptorsFetching[$transactionId]"
        }

        class SetGratuityValue(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetGratuityValue[${transaction.id}]"
        }

        class FailInstallment(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "FailInstallment[$id]"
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

        class SetFinalAmount(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetFinalAmount[${transaction.id}]"
        }

        class ShowReadingCardMessage(
            val transactionId: UUID,
            val message: String,
            val cardEvent: ByteArray
        ) : Action() {
            override fun toString() = "ShowReadingCardMessage[$transactionId]"
        }

        class TransactionFetchSoftwareInfo(
            val transactionId: UUID,
            val events: List<ByteArray>
        ) : Action() {
            override fun toString() = "TransactionFetchSoftwareInfo[$transactionId]"
        }

        class TransactionFetchHardwareInfo(
            val transactionId: UUID,
            val events: List<ByteArray>
        ) : Action() {
            override fun toString() = "TransactionFetchHardwareInfo[$transactionId]"
        }

        class TransactionFetchBatteryInfo(
            val transactionId: UUID,
            val events: List<ByteArray>
        ) : Action() {
            override fun toString() = "TransactionFetchBatteryInfo[$transactionId]"
        }
    }
}
