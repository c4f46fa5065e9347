package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import java.util.UUID

class DatecsReaderTouchV1 : DatecsReader {

    /**
     * Every input the reader state machine handles is one of these subclasses. The set is closed,
     * so a `when` over Action used as an expression must cover each one or add an else branch.
     * None of them is a data class, so two actions with equal fields are still unequal and get no
     * generated copy or component functions. Match them by type with `is`, not by equality.
     */
    sealed class Action {

        /**
         * This toString, like those of the other actions, prints only the action name and, where
         * given, a transaction id. Command lists, byte arrays, messages, signatures and payloads
         * therefore never show up in the printed form. That includes the error messages below,
         * which interpolate the action.
         */
        class DescriptorFetcherBatch(val commands: List<ParametrisedCommand>) : Action() {
            override fun toString(): String {
                return "DescriptorFetcherBatch"
            }
        }

        /**
         * A ByteArray has no content equality, so comparing two descriptor lists with `==`
         * compares array identity. Compare element contents with contentEquals instead.
         */
        class SetHasDescriptors(val descriptors: List<ByteArray>) : Action() {
            override fun toString(): String {
                return "SetHasDescriptors"
            }
        }

        class DescriptorFetcherFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "DescriptorFetcherFailed"
            }
        }

        class RequestGratuity(val transaction: TransactionInfo,
                              val requestType: GratuityRequestType,
                              val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String {
                return "RequestGratuity[${transaction.id}]"
            }
        }

        class ShowGratuityErrorMessage(val id: UUID,
                                       val message: String,
                                       val error: GratuityValueError) : Action() {
            override fun toString(): String {
                return "ShowGratuityErrorMessage[$id]"
            }
        }

        class FailGratuity(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "FailGratuity[$id]"
            }
        }

        class SetGratuityValue(val transaction: TransactionInfo) : Action() {
            override fun toString(): String {
                return "SetGratuityValue[${transaction.id}]"
            }
        }

        class SetFinalAmount(val transaction: TransactionInfo) : Action() {
            override fun toString(): String {
                return "SetFinalAmount[${transaction.id}]"
            }
        }

        class SelectInstallment(val id: UUID, val option: InstallmentOption) : Action() {
            override fun toString(): String {
                return "SelectInstallment[$id]"
            }
        }

        class WaitForInstallment(val id: UUID,
                                 val options: List<InstallmentOption>,
                                 val message: String) : Action() {
            override fun toString(): String {
                return "WaitForInstallment[$id]"
            }
        }

        class FailInstallment(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "FailInstallment[$id]"
            }
        }

        class InitTransaction(val command: ParametrisedCommand.Builder,
                              val context: String) : Action() {
            override fun toString(): String {
                return "InitTransaction"
            }
        }

        class InitTransactionFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "InitTransactionFailed"
            }
        }

        class SelectExtApp(val id: UUID,
                           val command: TransactionsInitializer.Command.SelectExtApp) : Action() {
            override fun toString(): String {
                return "SelectExtApp"
            }
        }

        /**
         * The response arrays compare by identity, as with the descriptors above.
         */
        class RequestAuth(val id: UUID,
                          val config: TransactionConfig,
                          val response: List<ByteArray>) : Action() {
            override fun toString(): String {
                return "RequestAuth[$id]"
            }
        }

        class RequestValidation(val id: UUID,
                                val config: TransactionConfig,
                                val response: List<ByteArray>) : Action() {
            override fun toString(): String {
                return "RequestValidation[$id]"
            }
        }

        class UpdateTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString(): String {
                return "UpdateTransaction"
            }
        }

        class TransactionAuthorizerBatch(val id: UUID,
                                         val commands: List<ParametrisedCommand>,
                                         val transactionConfig: TransactionConfig) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerBatch[$id]"
            }
        }

        class TransactionAuthorizerBatchDone(val id: UUID) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerBatchDone[$id]"
            }
        }

        class TransactionAuthorizerRunCommand(val id: UUID,
                                              val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerRunCommand[$id]"
            }
        }

        class TransactionAuthorizerFailed(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "TransactionAuthorizerFailed[$id]"
            }
        }

        class SetTransactionValidated(val id: UUID,
                                      val payload: TransactionApprovedPayload) : Action() {
            override fun toString(): String {
                return "SetTransactionValidated[$id]"
            }
        }

        class SetValidationFailed(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "SetValidationFailed[$id]"
            }
        }

        class TransactionValidationRestart(val transaction: TransactionInfo,
                                           val failureReason: TransactionFailureReason)
            : Action() {
            override fun toString(): String {
                return "TransactionValidationRestart[${transaction.id}]"
            }
        }

        class TransactionRequireSignature(val id: UUID,
                                          val message: String,
                                          val merchantInfo: MerchantInfo,
                                          val payload: TransactionApprovedPayload) : Action() {
            override fun toString(): String {
                return "TransactionRequireSignature[$id]"
            }
        }

        class TransactionSignatureCollected(val id: UUID,
                                            val signature: Signature) : Action() {

            override fun toString(): String {
                return "TransactionSignatureCollected[$id]"
            }
        }

        class TransactionSignatureFailed(val id:UUID, val reason: TransactionFailureReason): Action(){
            override fun toString(): String {
                return "TransactionSignatureFailed[$id]"
            }
        }

        class GetCardStatus(val transactionId: UUID) : Action() {
            override fun toString(): String {
                return "GetCardStatus[$transactionId]"
            }
        }

        class ShowRemoveCardMessage(val command: RemoveCardCommand.ShowRemoveCardMessage) : Action() {
            override fun toString(): String {
                return "ShowRemoveCardMessage"
            }
        }

        class RemoveCard(val transactionId: UUID) : Action() {
            override fun toString(): String {
                return "RemoveCard[$transactionId]"
            }
        }

        class ShowApprovedMessage(val transactionId: UUID,
                                  val message: String) : Action() {
            override fun toString(): String {
                return "ShowApprovedMessage[$transactionId]"
            }
        }

        class SetApprovedMessageShown(val transactionId: UUID) : Action() {
            override fun toString(): String {
                return "SetApprovedMessageShown[$transactionId]"
            }
        }

        class ShowThankYouMessage(val transactionId: UUID,
                                  val message: String) : Action() {
            override fun toString(): String {
                return "ShowThankYouMessage[$transactionId]"
            }
        }

        class ShowPaymentCanceledMessage(val transactionId: UUID,
                                         val message: String) : Action() {
            override fun toString(): String {
                return "ShowPaymentCanceledMessage[$transactionId]"
            }
        }

        class CompleteTransaction(val transactionId: UUID) : Action() {
            override fun toString(): String {
                return "CompleteTransaction[$transactionId]"
            }
        }

        class CancelTransaction(val transactionId: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString(): String {
                return "CancelTransaction[$transactionId]"
            }
        }

        /**
         * An object is a single shared instance with no fields, so `is StopTransaction` and `==
         * StopTransaction` match the same value.
         */
        object StopTransaction : Action() {
            override fun toString(): String {
                return "StopTransaction"
            }
        }

        class SetUpdating(val message: String) : Action() {
            override fun toString(): String {
                return "SetUpdating"
            }
        }

        class UpdateRunCommand(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String {
                return "UpdateRunCommand"
            }
        }

        class UpdateSetInProgress(val commands: List<ParametrisedCommand>,
                                  val context: DatecsSoftwareUpdater.UpdateContext) : Action() {

            override fun toString(): String {
                return "UpdateSetInProgress"
            }
        }

        class UpdateSetFailed(val error: UpdateReaderError) : Action() {
            override fun toString(): String {
                return "UpdateSetFailed"
            }
        }

        /**
         * Holds no data, so one shared instance serves every use.
         */
        object UpdateSetBatch : Action() {
            override fun toString(): String {
                return "UpdateSetBatch"
            }
        }

        object UpdateRestart : Action() {
            override fun toString(): String {
                return "UpdateRestart"
            }
        }

        class UpdateSetRebooting(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString(): String {
                return "UpdateSetRebooting"
            }
        }

        object UpdateReconnect : Action() {
            override fun toString(): String {
                return "UpdateReconnect"
            }
        }

        object UpdateRebootTimeout : Action() {
            override fun toString(): String {
                return "UpdateRebootTimeout"
            }
        }
    }

    /**
     * Extends AssertionError, which is an Error and not an Exception, so a catch of Exception does
     * not stop it. The message is built from the state and the action's toString, so it names only
     * the action and, where printed, its id.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * Also an Error rather than an Exception. The response is printed through CroneCommand's own
     * toString.
     */
    private class UnexpectedCommandError(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")
}
