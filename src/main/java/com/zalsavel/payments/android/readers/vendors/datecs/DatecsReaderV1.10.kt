package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import java.util.UUID

class DatecsReaderV1 : DatecsReader {

    /**
     * Every action is a plain class rather than a data class, so equality is by identity: two
     * actions carrying the same id never compare equal. Each toString gives only the type name
     * and, where there is one, the id.
     */
    sealed class Action {
        class TransactionAuthorizerBatch(
            val id: UUID,
            val commands: List<ParametrisedCommand>,
            val transactionConfig: TransactionConfig,
        ) : Action() {
            /**
             * Only the id is printed; the command list and transaction config stay out of the
             * text.
             */
            override fun toString(): String = "TransactionAuthorizerBatch[$id]"
        }

        class TransactionAuthorizerBatchDone(
            val id: UUID
        ) : Action() {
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
            val payload: TransactionApprovedPayload?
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
             * Unlike the other transaction actions, this one carries the whole TransactionInfo,
             * and its printed id is read from it.
             */
            override fun toString(): String = "TransactionValidationRestart[${transaction.id}]"
        }

        class TransactionRequireSignature(
            val id: UUID,
            val message: String,
            val merchantInfo: MerchantInfo,
            val payload: TransactionApprovedPayload?
        ) : Action() {
            /**
             * The message, merchant info and approved payload are left out of the text; only the
             * id is printed.
             */
            override fun toString(): String = "TransactionRequireSignature[$id]"
        }

        class TransactionSignatureCollected(
            val id: UUID,
            val signature: Signature
        ) : Action() {
            /**
             * The collected signature is never part of the text, only the transaction id.
             */
            override fun toString(): String = "TransactionSignatureCollected[$id]"
        }

        class TransactionSignatureFailed(
            val id: UUID,
            val reason: TransactionFailureReason
        ) : Action() {
            override fun toString(): String = "TransactionSignatureFailed[$id]"
        }

        class GetCardStatus(
            val transactionId: UUID
        ) : Action() {
            override fun toString(): String = "GetCardStatus[$transactionId]"
        }

        /**
         * No transaction id is carried here, so the text is the bare type name.
         */
        class ShowRemoveCardMessage(
            val command: RemoveCardCommand.ShowRemoveCardMessage
        ) : Action() {
            override fun toString(): String = "ShowRemoveCardMessage"
        }

        class RemoveCard(
            val transactionId: UUID
        ) : Action() {
            override fun toString(): String = "RemoveCard[$transactionId]"
        }

        class ShowApprovedMessage(
            val transactionId: UUID,
            val message: String
        ) : Action() {
            override fun toString(): String = "ShowApprovedMessage[$transactionId]"
        }

        class SetApprovedMessageShown(
            val transactionId: UUID
        ) : Action() {
            override fun toString(): String = "SetApprovedMessageShown[$transactionId]"
        }

        class ShowThankYouMessage(
            val transactionId: UUID,
            val message: String
        ) : Action() {
            override fun toString(): String = "ShowThankYouMessage[$transactionId]"
        }

        class ShowPaymentCanceledMessage(
            val transactionId: UUID,
            val message: String
        ) : Action() {
            override fun toString(): String = "ShowPaymentCanceledMessage[$transactionId]"
        }

        class CompleteTransaction(
            val transactionId: UUID
        ) : Action() {
            override fun toString(): String = "CompleteTransaction[$transactionId]"
        }

        class CancelTransaction(
            val transactionId: UUID,
            val reason: TransactionFailureReason
        ) : Action() {
            override fun toString(): String = "CancelTransaction[$transactionId]"
        }

        /**
         * Actions without data are singleton objects, so a `when` can match them by value and
         * there is only one shared instance.
         */
        object StopTransaction : Action() {
            override fun toString(): String = "StopTransaction"
        }

        class SetUpdating(
            val message: String
        ) : Action() {
            /**
             * The update message is not printed.
             */
            override fun toString(): String = "SetUpdating"
        }

        class UpdateRunCommand(
            val command: ParametrisedCommand.Builder
        ) : Action() {
            override fun toString(): String = "UpdateRunCommand"
        }

        class UpdateSetInProgress(
            val commands: List<ParametrisedCommand>,
            val context: DatecsSoftwareUpdater.UpdateContext,
        ) : Action() {
            /**
             * Neither the pending commands nor the update context appear in the text.
             */
            override fun toString(): String = "UpdateSetInProgress"
        }

        class UpdateSetFailed(
            val error: UpdateReaderError,
        ) : Action() {
            override fun toString(): String = "UpdateSetFailed"
        }

        object UpdateSetBatch : Action() {
            override fun toString() = "UpdateSetBatch"
        }

        object UpdateRestart : Action() {
            override fun toString() = "UpdateRestart"
        }

        class UpdateSetRebooting(
            val command: ParametrisedCommand.Builder
        ) : Action() {
            override fun toString(): String = "UpdateSetRebooting"
        }

        object UpdateReconnect : Action() {
            override fun toString() = "UpdateReconnect"
        }

        object UpdateRebootTimeout : Action() {
            override fun toString() = "UpdateRebootTimeout"
        }
    }

    /**
     * Being an AssertionError, this is an Error and not an Exception, so a `catch (e: Exception)`
     * around action handling will not catch it. The message uses the toString of both the state
     * and the action.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * Also an Error, not an Exception. The response is shown through the command's own toString.
     */
    private class UnexpectedCommandError(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")
}
