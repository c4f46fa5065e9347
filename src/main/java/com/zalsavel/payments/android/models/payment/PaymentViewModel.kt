/*
 * Defines the contract between a payment view and its model: the view sends ViewIntent values in,
 * and the model exposes State values, both bound through the generic ViewModel base. Each state is
 * a data-only interface carrying what that screen needs to render, most often a TransactionInfo
 * plus a SelectedReaderInfo. States that also implement the empty CancelableState marker are
 * tagged as cancelable, and the rest are not. The companion create function builds the concrete
 * PaymentViewModelImpl from a TransactionsManager and returns it typed as this interface, so
 * callers depend only on the contract.
 */
package com.zalsavel.payments.android.models.payment

import com.zalsavel.payments.android.models.ViewModel
import com.zalsavel.payments.android.payment.CardEntryMode
import com.zalsavel.payments.android.payment.CardInfo
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.PurchaseInfo
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError

interface PaymentViewModel : ViewModel<PaymentViewModel.State, PaymentViewModel.ViewIntent> {

    /**
     * Sealed, so a when over ViewIntent can be exhaustive without an else branch.
     */
    sealed class ViewIntent {
        /**
         * The only intent carrying amount, reference and features; no other intent carries them.
         */
        class Start(
            val amount: Long,
            val reference: TransactionReference,
            val features: Long,
        ) : ViewIntent() {
            /**
             * Returns only the intent name, so logging a Start omits the amount, reference and
             * features.
             */
            override fun toString() = "Start"
        }

        /**
         * A singleton with no payload, so every Stop is the same instance.
         */
        object Stop : ViewIntent() {
            override fun toString() = "Stop"
        }

        /**
         * Here too toString leaves out the payload, so signature data stays out of printed
         * intents.
         */
        class UploadSignature(val signature: Signature) : ViewIntent() {
            override fun toString() = "UploadSignature"
        }

        /**
         * Carries one InstallmentOption, the type listed by State.SelectInstallment and held
         * singly by State.SelectingInstallment.
         */
        class SelectInstallment(val option: InstallmentOption) : ViewIntent() {
            override fun toString() = "SelectInstallment"
        }

        object Cancel : ViewIntent() {
            override fun toString() = "Cancel"
        }

        /**
         * app is an Int, matching the Int appIndex of SelectingPaymentsApp rather than the String
         * entries of PaymentAppsList.apps.
         */
        class SelectApp(val app: Int) : ViewIntent() {
            override fun toString() = "SelectApp"
        }
    }

    /**
     * Marker with no members; a state counts as cancelable only by listing it, so Authorizing,
     * CardPresented or Completed, which do not, are untagged.
     */
    interface CancelableState

    /**
     * Plain interfaces rather than a sealed type, so a when over State needs an else branch.
     */
    interface State {

        /**
         * Neither Initial nor Loading carries any data.
         */
        interface Initial : State
        interface Loading : State

        /**
         * Unlike the later states it holds PurchaseInfo rather than TransactionInfo, together with
         * the Requirement list.
         */
        interface RequirementsDenied : CancelableState, State {
            val requirements: List<Requirement>
            val info: PurchaseInfo
        }

        interface ConnectReader : CancelableState, State {
            val info: TransactionInfo
        }

        /**
         * Holds a String tag but, unlike the following reader states, no SelectedReaderInfo.
         */
        interface ReservingReader : CancelableState, State {
            val info: TransactionInfo
            val tag: String
        }

        interface ConnectingToReader : CancelableState, State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface ReaderIsSwitchedOff : CancelableState, State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface WaitingForReader : CancelableState, State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface WakingUpReader : CancelableState, State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface ReaderUpdating : CancelableState, State {
            val info: TransactionInfo
            val progress: Int
            val cardReaderInfo: SelectedReaderInfo
        }

        interface UpdateFailed : CancelableState, State {
            val info: TransactionInfo
            val error: UpdateReaderError
            val cardReaderInfo: SelectedReaderInfo
        }

        interface ReaderRebooting : CancelableState, State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface SelectInstallment : CancelableState, State {
            val info: TransactionInfo
            val options: List<InstallmentOption>
        }

        interface SelectingInstallment : CancelableState, State {
            val info: TransactionInfo
            val option: InstallmentOption
        }

        interface WaitingForGratuity : CancelableState, State {
            val info: TransactionInfo
            val mode: GratuityRequestType
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * Same fields as WaitingForGratuity plus the GratuityValueError.
         */
        interface WrongGratuityValue : CancelableState, State {
            val info: TransactionInfo
            val error: GratuityValueError
            val mode: GratuityRequestType
            val cardReaderInfo: SelectedReaderInfo
        }

        interface StartingTransaction : CancelableState, State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface PresentCard : CancelableState, State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * Not tagged cancelable, unlike PresentCard just before it.
         */
        interface CardPresented : State {
            val info: TransactionInfo
            val cardEntryMode: CardEntryMode
            val cardReaderInfo: SelectedReaderInfo
        }

        interface PaymentAppsList : CancelableState, State {
            val info: TransactionInfo
            val apps: List<String>
            val cardEntryMode: CardEntryMode
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * Not tagged cancelable, while PaymentAppsList, which offers the list, is.
         */
        interface SelectingPaymentsApp : State {
            val info: TransactionInfo
            val appIndex: Int
            val cardEntryMode: CardEntryMode
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * canSkipPinEntrance appears here and again on WrongPinEntered.
         */
        interface PinEntrance : CancelableState, State {
            val info: TransactionInfo
            val digits: Int
            val canSkipPinEntrance: Boolean
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * lastAttempt is a flag only; no retry count is kept here.
         */
        interface WrongPinEntered : State {
            val info: TransactionInfo
            val lastAttempt: Boolean
            val canSkipPinEntrance: Boolean
            val cardReaderInfo: SelectedReaderInfo
        }

        interface Authorizing : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * The only state holding CardInfo and MerchantInfo; the UploadSignature intent carries the
         * Signature back.
         */
        interface RequireSignature : CancelableState, State {
            val info: TransactionInfo
            val cardInfo: CardInfo
            val merchantInfo: MerchantInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface UploadingSignature : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface WaitingCardRemoval : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface Approved : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface Completed : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            /**
             * Only Completed carries a Transaction.ResultPayload.
             */
            val result: Transaction.ResultPayload
        }

        /**
         * Carries just the failure reason, with no TransactionInfo or reader info.
         */
        interface Failed : State {
            val reason: TransactionFailureReason
        }

        /**
         * Carries no data and is itself not tagged cancelable.
         */
        interface Canceling : State
    }

    companion object {
        /**
         * The return type is the interface, so PaymentViewModelImpl stays hidden from callers.
         */
        fun create(transactionsManager: TransactionsManager): PaymentViewModel =
            PaymentViewModelImpl(transactionsManager)
    }
}
