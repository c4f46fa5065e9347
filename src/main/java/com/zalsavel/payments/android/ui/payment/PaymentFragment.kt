/*
 * Base class for the payment screens, all of which share one view model scoped to the host
 * activity. Once a screen's view exists, the view model's transaction state is observed on the
 * view lifecycle. Each state is routed by its type to a matching hook, which does nothing unless a
 * subclass overrides it. Screens send user actions back through viewIntent. A screen can record
 * its reader background in a bundle with prepareArguments, and a screen created with that bundle
 * as its arguments reads it with previousReaderBackground, which falls back to
 * PREV_BACKGROUND_NONE.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.ui.util.formatCurrency

abstract class PaymentFragment : Fragment() {
    /**
     * ownerProducer makes the activity the owner, so every PaymentFragment in that activity gets
     * the same CardPaymentViewModel and sees the same transaction state as screens are swapped.
     */
    private val viewModel: CardPaymentViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * Kept in a field so every registration uses the same Observer instance; a screen may put its
     * own in place.
     */
    protected open val stateObserver: Observer<PaymentViewModel.State> = Observer(::dispatchState)

    internal open fun onDetaching() {
    }

    /**
     * Each on… hook receives one state type from dispatchState. The default bodies are empty, so a
     * subclass overrides only the states it shows, and that screen ignores every other state.
     */
    protected open fun onRequirementsDenied(state: PaymentViewModel.State.RequirementsDenied) {
    }

    protected open fun onConnectReader(state: PaymentViewModel.State.ConnectReader) {
    }

    protected open fun onConnectingToReader(state: PaymentViewModel.State.ConnectingToReader) {
    }

    protected open fun onReaderIsSwitchedOff(state: PaymentViewModel.State.ReaderIsSwitchedOff) {
    }

    protected open fun onWakingUpReader(state: PaymentViewModel.State.WakingUpReader) {
    }

    protected open fun onReaderUpdating(state: PaymentViewModel.State.ReaderUpdating) {
    }

    protected open fun onUpdateFailed(state: PaymentViewModel.State.UpdateFailed) {
    }

    protected open fun onReaderRebooting(state: PaymentViewModel.State.ReaderRebooting) {
    }

    protected open fun onSelectInstallment(state: PaymentViewModel.State.SelectInstallment) {
    }

    protected open fun onWaitingForGratuity(state: PaymentViewModel.State.WaitingForGratuity) {
    }

    protected open fun onWrongGratuityValue(state: PaymentViewModel.State.WrongGratuityValue) {
    }

    protected open fun onStartingTransaction(state: PaymentViewModel.State.StartingTransaction) {
    }

    protected open fun onPresentCard(state: PaymentViewModel.State.PresentCard) {
    }

    protected open fun onCardPresented(state: PaymentViewModel.State.CardPresented) {
    }

    protected open fun onPaymentAppsList(state: PaymentViewModel.State.PaymentAppsList) {
    }

    protected open fun onPinEntrance(state: PaymentViewModel.State.PinEntrance) {
    }

    protected open fun onWrongPinEntered(state: PaymentViewModel.State.WrongPinEntered) {
    }

    protected open fun onAuthorizing(state: PaymentViewModel.State.Authorizing) {
    }

    protected open fun onRequireSignature(state: PaymentViewModel.State.RequireSignature) {
    }

    protected open fun onUploadingSignature(state: PaymentViewModel.State.UploadingSignature) {
    }

    protected open fun onWaitingCardRemoval(state: PaymentViewModel.State.WaitingCardRemoval) {
    }

    protected open fun onCompleted(state: PaymentViewModel.State.Completed) {
    }

    /**
     * PaymentFailedFragment overrides this to fill its texts and start its postponed transition.
     */
    protected open fun onFailed(state: PaymentViewModel.State.Failed) {
    }

    protected open fun onCanceling(state: PaymentViewModel.State.Canceling) {
    }

    private fun dispatchState(state: PaymentViewModel.State) {
        // Routes by type; each state is smart-cast, so every hook gets its exact subtype.
        when (state) {
            is PaymentViewModel.State.RequirementsDenied -> onRequirementsDenied(state)
            is PaymentViewModel.State.ConnectReader -> onConnectReader(state)
            is PaymentViewModel.State.ConnectingToReader -> onConnectingToReader(state)
            is PaymentViewModel.State.ReaderIsSwitchedOff -> onReaderIsSwitchedOff(state)
            is PaymentViewModel.State.WakingUpReader -> onWakingUpReader(state)
            is PaymentViewModel.State.ReaderUpdating -> onReaderUpdating(state)
            is PaymentViewModel.State.UpdateFailed -> onUpdateFailed(state)
            is PaymentViewModel.State.ReaderRebooting -> onReaderRebooting(state)
            is PaymentViewModel.State.SelectInstallment -> onSelectInstallment(state)
            is PaymentViewModel.State.WaitingForGratuity -> onWaitingForGratuity(state)
            is PaymentViewModel.State.WrongGratuityValue -> onWrongGratuityValue(state)
            is PaymentViewModel.State.StartingTransaction -> onStartingTransaction(state)
            is PaymentViewModel.State.PresentCard -> onPresentCard(state)
            is PaymentViewModel.State.CardPresented -> onCardPresented(state)
            is PaymentViewModel.State.PaymentAppsList -> onPaymentAppsList(state)
            is PaymentViewModel.State.PinEntrance -> onPinEntrance(state)
            is PaymentViewModel.State.WrongPinEntered -> onWrongPinEntered(state)
            is PaymentViewModel.State.Authorizing -> onAuthorizing(state)
            is PaymentViewModel.State.RequireSignature -> onRequireSignature(state)
            is PaymentViewModel.State.UploadingSignature -> onUploadingSignature(state)
            is PaymentViewModel.State.WaitingCardRemoval -> onWaitingCardRemoval(state)
            is PaymentViewModel.State.Completed -> onCompleted(state)
            is PaymentViewModel.State.Failed -> onFailed(state)
            is PaymentViewModel.State.Canceling -> onCanceling(state)
        }
    }

    /**
     * Subclasses that override this must call super, or their hooks never receive any state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view lifecycle is the owner, and LiveData delivers only once the owner is started. That
        // happens after subclasses finish their own onViewCreated, so their lateinit views are set
        // before any hook runs.
        viewModel.transactionState.observe(viewLifecycleOwner, stateObserver)
    }

    /**
     * Cancel is translated to CardPaymentViewModel's own Cancel intent before sending; every other
     * intent is passed to the view model unchanged.
     */
    protected fun viewIntent(viewIntent: PaymentViewModel.ViewIntent) {
        when (viewIntent) {
            is PaymentViewModel.ViewIntent.Cancel -> viewModel.intent(CardPaymentViewModel.ViewIntent.Cancel)
            else -> viewModel.intent(viewIntent)
        }
    }

    /**
     * Returns the current reader background, or [PREV_BACKGROUND_NONE] by default.
     */
    internal open fun currentReaderBackground(): Int = -1

    /**
     * Stores this screen's currentReaderBackground under ARGUMENT_PREVIOUS_BACKGROUND, and a
     * fragment given this bundle as its arguments gets that value from previousReaderBackground.
     * With the default implementation, the stored value is -1, and a fragment whose arguments are
     * null or lack the key also gets -1.
     */
    internal fun prepareArguments(arguments: Bundle) {
        arguments.putInt(ARGUMENT_PREVIOUS_BACKGROUND, currentReaderBackground())
    }

    /**
     * Contains previous reader background before change to current or [PREV_BACKGROUND_NONE].
     */
    @PreviousReaderBackground
    protected fun previousReaderBackground(): Int = arguments?.getInt(ARGUMENT_PREVIOUS_BACKGROUND, -1) ?: -1

    /**
     * Returns null when the transaction has no installment option. Otherwise the amount is divided
     * by the installment count and formatted in the transaction's currency, so 3 installments give
     * text of the form "( 3 x <formatted share> )".
     */
    protected fun formatInstallments(info: TransactionInfo): String? {
        val installmentOption = info.installmentOption
        if (installmentOption != null) {
            val amount = formatCurrency(info.currency, info.amount / installmentOption.installments)
            return "( ${installmentOption.installments} x $amount )"
        }
        return null
    }
}
