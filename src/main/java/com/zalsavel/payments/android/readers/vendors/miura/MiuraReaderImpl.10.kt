package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.miura.command.ResponseContainer
import java.util.UUID

/**
 * None of these constructor parameters is declared as a property. They are reachable only from
 * initializers and init blocks in this class body.
 */
internal class MiuraReaderImpl constructor(
    procedures: Procedures,
    hostInfoProvider: HostInfoProvider,
    tms: Tms,
    cardStatus: Boolean,
    communicationOverhead: Duration,
    serialPort: MiuraReader.SerialPort,
    batteryCheckScheduler: Observable<*>
) : MiuraReader {

    // The actions the reader can be asked to perform
    sealed class Action
    {
        // These are plain classes, not data classes, so equals and hashCode are by identity. Two
        // actions with the same id and fields are not equal, and the ByteArray lists would compare
        // by reference anyway.
        class EmvTransactionStart(val transactionId: UUID,
                                  val message: String,
                                  val command: ParametrisedCommand.Builder,
                                  val events: List<ByteArray>,
                                  val transactionConfig: TransactionConfig) : Action() {
            /**
             * Each Action's string form holds only its name and transaction id. Messages,
             * commands, byte arrays, payloads and signatures are never written into it, so logging
             * an action leaks none of them and stays one short line.
             */
            override fun toString() = "EmvTransactionStart[$transactionId]"
        }

        class TransactionInitFail(val transactionId: UUID,
                                  val reason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionInitFail[$transactionId]"
        }

        class StartSwipeTransaction(val transactionId: UUID,
                                    val command: ParametrisedCommand.Builder,
                                    val config: TransactionConfig) : Action() {
            override fun toString() = "StartSwipeTransaction[$transactionId]"
        }

        class ShowAuthMessage(val transactionId: UUID,
                              val message: String,
                              val transactionConfig: TransactionConfig,
                              val responses: List<ByteArray>) : Action() {
            override fun toString() = "ShowAuthMessage[$transactionId]"
        }

        class SkipOnlineAuth(val id: UUID,
                             val transactionConfig: TransactionConfig,
                             val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "SkipOnlineAuth[$id]"
        }

        class TransactionAuthorizerBatch(val id: UUID,
                                         commands: List<ParametrisedCommand>,
                                         val transactionConfig: TransactionConfig) : Action() {
            /**
             * Keeps the same list reference that was passed to the constructor. A caller that
             * later changes that list changes what this action holds.
             */
            val commands = commands
            override fun toString() = "TransactionAuthorizerBatch[$id]"
        }

        class TransactionAuthorizerBatchDone(val id: UUID) : Action() {
            override fun toString() = "TransactionAuthorizerBatchDone[$id]"
        }

        class TransactionAuthorizerRunCommand(val id: UUID,
                                              val command: ParametrisedCommand.Builder) : Action() {
            override fun toString() = "TransactionAuthorizerRunCommand[$id]"
        }

        class TransactionAuthorizerFailed(val id: UUID,
                                          val reason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionAuthorizerFailed[$id]"
        }

        class CheckOnlinePin(val id: UUID,
                             commands: List<ParametrisedCommand>,
                             val transactionConfig: TransactionConfig) : Action() {
            val commands = commands
            override fun toString() = "CheckOnlinePin[$id]"
        }

        class RunOnlinePinCommand(val id: UUID,
                                  val command: ParametrisedCommand,
                                  val responses: List<ByteArray>) : Action() {
            override fun toString() = "RunOnlinePinCommand[$id]"

        }

        class OnlinePinDone(val id: UUID,
                            val responses: List<ByteArray>) : Action() {
            override fun toString() = "OnlinePinDone[$id]"
        }

        class SetTransactionValidated(val id: UUID,
                                      val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "SetTransactionValidated[$id]"
        }

        class SetValidationFailed(val id: UUID,
                                  val reason: TransactionFailureReason) : Action() {
            override fun toString() = "SetValidationFailed[$id]"
        }

        // Unlike the other actions, this carries the whole TransactionInfo rather than just its
        // id, and the id is read from it only for toString.
        class TransactionValidationRestart(val transaction: TransactionInfo, val failureReason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionValidationRestart[${transaction.id}]"
        }

        class TransactionRequireSignature(val id: UUID,
                                          val message: String,
                                          val merchantInfo: MerchantInfo,
                                          val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "TransactionRequireSignature[$id]"
        }

        class TransactionSignatureCollected(val id: UUID,
                                            val signature: Signature) : Action() {
            override fun toString() = "TransactionSignatureCollected[$id]"
        }

        class TransactionSignatureFailed(val id: UUID,
                                         val reason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionSignatureFailed[$id]"
        }

        class ShowApprovedMessage(val transactionId: UUID,
                                  val message: String) : Action() {
            override fun toString() = "ShowApprovedMessage[$transactionId]"
        }

        class SetApprovedMessageShown(val transactionId: UUID) : Action() {
            override fun toString() = "SetApprovedMessageShown[$transactionId]"
        }

        class GetCardStatus(val transactionId: UUID) : Action() {
            override fun toString() = "GetCardStatus[$transactionId]"
        }

        class ShowRemoveCardMessage(val transactionId: UUID,
                                    val message: String) : Action() {
            override fun toString() = "ShowRemoveCardMessage[$transactionId]"
        }

        class RemoveCard(val transactionId: UUID) : Action() {
            override fun toString() = "RemoveCard[$transactionId]"
        }

        class ShowThankYouMessage(val transactionId: UUID,
                                  val message: String) : Action() {
            override fun toString() = "ShowThankYouMessage[$transactionId]"
        }

        class ShowPaymentCanceledMessage(val transactionId: UUID,
                                         val message: String) : Action() {
            override fun toString() = "ShowPaymentCanceledMessage[$transactionId]"
        }

        class CompleteTransaction(val transactionId: UUID) : Action() {
            override fun toString() = "CompleteTransaction[$transactionId]"
        }

        class CancelTransaction(val transactionId: UUID,
                                val reason: TransactionFailureReason) : Action() {
            override fun toString() = "CancelTransaction[$transactionId]"
        }

        // StopTransaction and WaitingAbortTimeout carry no transaction id, so they are single
        // instances. They can be matched with `is` or `==` without allocating.
        object StopTransaction : Action() {
            override fun toString() = "StopTransaction"
        }

        object WaitingAbortTimeout : Action() {
            override fun toString() = "WaitingAbortTimeout"
        }
    }

    /**
     * Subclasses AssertionError, which is an Error rather than an Exception, so a catch of
     * Exception will not intercept it. The message names both the current ReaderState and the
     * response, so the log shows which pairing was rejected.
     */
    private class UnexpectedResponseError(current: ReaderState, response: ResponseContainer) : AssertionError("Response $response is not expected in state $current")

    /**
     * Same as UnexpectedResponseError but for actions. The message depends on Action.toString,
     * which prints only the subtype and its id, never the payload.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")
}
