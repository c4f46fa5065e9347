/*
 * Tracks whether a card payment can be cancelled or finished, layered on a PaymentViewModel built
 * from the SDK's transactions manager. Each transaction state the model emits is mapped by update
 * into a local State. The Cancel, ConfirmTransactionCancel and DismissTransactionCancel intents
 * then move that local State, and send Cancel to the model when a cancel goes ahead. PromptVisible
 * wraps the state beneath the confirmation prompt, so later updates refresh it and dismissing
 * restores it. The observer is added in init and removed in onCleared.
 */
package com.zalsavel.payments.android.ui.payment

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

internal class CardPaymentViewModel : ViewModel() {

    sealed class State {
        object NotAvailable : State()
        object CanFinish : State()
        object NoPromptNeeded : State()
        object PromptNeeded : State()
        /**
         * Holds the state that was current when the prompt opened; dismissing returns to it and
         * confirming acts on it.
         */
        class PromptVisible(val state: State) : State()
        object Finished : State()
    }

    sealed class ViewIntent {
        object Cancel : ViewIntent()
        object ConfirmTransactionCancel : ViewIntent()
        object DismissTransactionCancel : ViewIntent()
    }


    private val _state = MutableState.create<State>(State.NotAvailable)

    private val model = PaymentViewModel.create(ZalsaVelSDK.Instance.transactionsManager)

    val transactionState: LiveData<PaymentViewModel.State> = model.state.toLiveData()

    /**
     * Folds each emitted transaction state into the current local state through update.
     */
    private val observer = object : StateObserver<PaymentViewModel.State> {
        override fun onNext(state: PaymentViewModel.State) {
            _state.update {
                update(it, state)
            }
        }
    }

    internal val state: LiveData<State> = _state.toLiveData()

    init {
        model.state.addObserver(observer)
    }

    override fun onCleared() {
        super.onCleared()
        model.state.removeObserver(observer)
    }

    fun intent(intent: ViewIntent) {
        when (intent) {
            ViewIntent.Cancel -> _state.update { cancel(it) }
            ViewIntent.DismissTransactionCancel -> _state.update { dismissTransactionCancel(it) }
            ViewIntent.ConfirmTransactionCancel -> _state.update { confirmTransactionCancel(it) }
        }
    }

    fun intent(intent: PaymentViewModel.ViewIntent) {
        model.intent(intent)
    }

    /**
     * Map states from PaymentViewModel to CardPaymentViewModel where we decide what
     * state that should be used for transaction canceling
     */
    fun update(current: State, transactionState: PaymentViewModel.State): State {

        // Any transaction state mapped to NotAvailable returns NotAvailable at once, even while a
        // prompt is visible, so the prompt closes instead of wrapping it.
        val newState = when (transactionState) {
            // No changes
            is PaymentViewModel.State.Initial -> return current
            is PaymentViewModel.State.Loading -> return current

            // We do not need to prompt when selecting installment
            is PaymentViewModel.State.SelectInstallment -> State.NoPromptNeeded

            is PaymentViewModel.State.RequireSignature -> State.PromptNeeded
            is PaymentViewModel.State.PresentCard -> when (transactionState.cardReaderInfo.model) {
                // This reader always needs a prompt while the card is presented; other readers
                // skip the prompt only if the state is cancelable, and are otherwise not
                // cancellable.
                ReaderModel.DatecsTouchV1 -> State.PromptNeeded
                // Any other reader falls back to the cancelable check
                else -> if (transactionState is PaymentViewModel.CancelableState) {
                    State.NoPromptNeeded
                } else {
                    State.NotAvailable
                }
            }
            is PaymentViewModel.State.PinEntrance -> State.PromptNeeded

            // As we do not show payment apps here in state does not matter
            is PaymentViewModel.State.PaymentAppsList -> State.NoPromptNeeded

            // When completed, allow finish directly
            is PaymentViewModel.State.Completed -> State.CanFinish

            // When failed, allow finish directly
            is PaymentViewModel.State.Failed -> State.CanFinish

            is PaymentViewModel.CancelableState -> State.NoPromptNeeded
            else -> State.NotAvailable
        }.takeIf { it != State.NotAvailable } ?: return State.NotAvailable

        // Keeps an open prompt open but refreshes what it wraps, e.g. PromptVisible(PromptNeeded)
        // followed by Completed gives PromptVisible(CanFinish).
        return if (current is State.PromptVisible) {
            State.PromptVisible(newState)
        } else {
            newState
        }
    }

    private fun cancel(current: State) = when (current) {
        State.NotAvailable -> current
        State.CanFinish -> State.Finished
        // Cancels without asking, then becomes NotAvailable so a repeated Cancel does nothing
        // until the model emits a new state.
        State.NoPromptNeeded -> {
            model.intent(PaymentViewModel.ViewIntent.Cancel)
            State.NotAvailable
        }
        // Opens the prompt; a second Cancel while it is visible leaves it unchanged.
        State.PromptNeeded -> State.PromptVisible(state = current)
        is State.PromptVisible,
        State.Finished -> current
    }

    private fun confirmTransactionCancel(current: State) = when (current) {
        is State.PromptVisible -> when {
            // If the transaction completed or failed while the prompt was shown, confirming
            // finishes rather than cancelling.
            current.state is State.CanFinish -> State.Finished
            else -> {
                if (current.state != State.NotAvailable) {
                    model.intent(PaymentViewModel.ViewIntent.Cancel)
                }
                // Drops back to the wrapped state after sending Cancel; the model's next emitted
                // state then replaces it.
                current.state
            }
        }
        else -> current
    }

    /**
     * Dismissing only unwraps the prompt and sends nothing to the model; in any other state it has
     * no effect.
     */
    private fun dismissTransactionCancel(current: State) = when (current) {
        is State.PromptVisible -> current.state
        else -> current
    }
}
