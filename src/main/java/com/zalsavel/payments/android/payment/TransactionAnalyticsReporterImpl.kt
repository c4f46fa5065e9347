/*
 * Turns transitions of a payment transaction's state machine into analytics events. The caller
 * passes report the previous and the new State; report tests a series of independent old/new type
 * patterns and, for each match, calls dispatch with a page, an action and whatever details that
 * state carries. dispatch builds a JSON payload from the purchase info plus optional reader,
 * payment, entry mode, failure, update, installment and gratuity details, and sends it through the
 * injected Analytics as a Gdp.Event. No state is kept between calls, so the caller must supply the
 * real previous state each time.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.payment.Transaction.State
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import org.json.JSONObject

class TransactionAnalyticsReporterImpl(private val analytics: Analytics) : TransactionAnalyticsReporter {
    /**
     * The checks are separate ifs, not else-ifs, so one transition can emit several events, sent
     * in source order. Most "entered" checks require old not to be of the same type, so a new
     * state replacing one of the same type sends nothing.
     */
    override fun report(old: State, state: State) {

        if(old is State.Initial && state is State.CheckingRequirements) {
            dispatch("Card", "ViewedPaymentStarting", state.info)
        }

        if(old !is State.WaitingReaderConnected && state is State.WaitingReaderConnected) {
            dispatch("Background", "ViewedConnectingToReader", state.info, state.readerInfo)
        }

        if(old !is State.WaitingReaderTurnedOn && state is State.WaitingReaderTurnedOn) {
            dispatch("Background", "ViewedPowerOnReader", state.info, state.readerInfo)
        }

        if(old !is State.NoReaderAvailable && state is State.NoReaderAvailable) {
            dispatch("Card", "ViewedConnectReader", state.info)
        }

        if(old !is State.ReaderUpdating && state is State.ReaderUpdating) {
            dispatch("Reader", "ViewedReaderUpdating", state.info, state.readerInfo)
        }

        if(old !is State.ReaderRebooting && state is State.ReaderRebooting) {
            dispatch("Reader", "ViewedReaderRebooting", state.info, state.readerInfo)
        }

        if(old !is State.UpdateFailed && state is State.UpdateFailed) {
            dispatch("Reader", "ViewedReaderUpdateFailed", state.info, state.readerInfo, updateError = state.error)
        }

        if(old !is State.ReservingReader && state is State.ReservingReader) {
            dispatch("Card", "ViewedInitializingTransaction", state.info, state.readerInfo)
        }

        if(old !is State.WakingUpReader && state is State.WakingUpReader) {
            dispatch("Background", "StartedWakingUpReader", state.info, state.readerInfo)
        }

        if(old !is State.SelectInstallment && state is State.SelectInstallment) {
            dispatch("Background", "ViewedInstallments", state.info, state.readerInfo)
        }

        // Only a move straight from SelectInstallment counts as a click; the chosen option
        // supplies the type and installments fields.
        if(old is State.SelectInstallment && state is State.SelectingInstallment) {
            dispatch("Background", "ClickedInstallments", state.info, state.readerInfo, installment = state.option)
        }

        // Returning from WrongGratuityValue or staying in WaitingForGratuity does not resend the
        // view, so after a gratuity error the return to the prompt sends nothing.
        if(state is State.WaitingForGratuity && old !is State.WrongGratuityValue && old !is State.WaitingForGratuity) {
            dispatch("Reader", "ViewedRequestGratuity", state.info, state.readerInfo)
        }

        if(old is State.WaitingForGratuity && state is State.WrongGratuityValue) {
            dispatch("Reader", "ViewedRequestGratuityError", state.info, state.readerInfo, gratuityError = state.error)
        }

        if(old !is State.PresentCard && state is State.PresentCard) {
            dispatch("Card", "ViewedPresentCard", state.info, state.readerInfo)
        }

        if(old !is State.CardPresented && state is State.CardPresented) {
            dispatch("Reader", "PresentedCard", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        // These two checks report the card as presented when the flow skips CardPresented and goes
        // from PresentCard straight to Authorizing or PinEntrance; a move to PinEntrance therefore
        // sends PresentedCard and then ViewedPinEntry.
        if(old is State.PresentCard && state is State.Authorizing) {
            dispatch("Reader", "PresentedCard", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        if(old is State.PresentCard && state is State.PinEntrance) {
            dispatch("Reader", "PresentedCard", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        if(old !is State.PinEntrance && state is State.PinEntrance) {
            dispatch("Card", "ViewedPinEntry", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        // One event per transition whenever the digit count grows: 2 to 3 sends one, and a jump
        // from 2 to 4 still sends only one.
        if(old is State.PinEntrance && state is State.PinEntrance && state.digits > old.digits) {
            dispatch("Reader", "ClickedPinDigit", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        // Fires only when the count falls to zero from above it; a drop such as 3 to 2 sends
        // nothing.
        if(old is State.PinEntrance && state is State.PinEntrance && state.digits == 0 && old.digits > 0) {
            dispatch("Reader", "ClickedPinClear", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        // Any exit from PIN entry counts as a confirm, including a move to Canceling or Failed;
        // the details come from old, the PinEntrance state whose fields are typed here.
        if(old is State.PinEntrance && state !is State.PinEntrance) {
            dispatch("Reader", "ClickedPinConfirm", old.info, old.readerInfo, entryMode = old.cardEntryMode)
        }

        if(old !is State.Authorizing && state is State.Authorizing) {
            dispatch("Card", "ViewedAuthorzing", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        if(old !is State.RequireSignature && state is State.RequireSignature) {
            dispatch("Card", "ViewedSignature", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        // Both events go out on the same transition, the click first.
        if(old is State.RequireSignature && state is State.UploadingSignature) {
            dispatch("Card", "ClickedConfirmSignature", state.info, state.readerInfo, entryMode = state.cardEntryMode)
            dispatch("Background", "StartedUploadingSignature", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        // Details are taken from the outgoing RequireSignature state.
        if(old is State.RequireSignature && state is State.Canceling) {
            dispatch("Card", "CancelledSignature", old.info, old.readerInfo, entryMode = old.cardEntryMode)
        }

        if(old !is State.RemoveCard && state is State.RemoveCard) {
            dispatch("Card", "ViewedRemoveCard", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        // Leaving RemoveCard reports the removal whether the payment completes or fails; on
        // Completed this precedes FinalizedPayment from the next check.
        if(old is State.RemoveCard && state is State.Completed) {
            dispatch("Reader", "RemovedCard", state.info, state.readerInfo, entryMode = state.cardEntryMode)
        }

        if(old is State.RemoveCard && state is State.Failed) {
            dispatch("Reader", "RemovedCard", old.info, old.readerInfo, entryMode = old.cardEntryMode)
        }

        if(old !is State.Completed && state is State.Completed) {
            dispatch("Background", "FinalizedPayment", state.info, state.readerInfo, approvedPayload = state.payload, entryMode = state.cardEntryMode)
        }

        // A failure can send two events: first an amount-limit event for BellowMinimum or
        // AboveMaximum, then the outcome event carrying the reason.
        if(old !is State.Failed && state is State.Failed) {
            when(state.reason) {
                is TransactionFailureReason.BellowMinimum -> dispatch("Background", "AmountBelowMinimum", state.info)
                is TransactionFailureReason.AboveMaximum -> dispatch("Background", "AmountAboveMaximum", state.info)
                else -> {}
            }

            // User and reader cancellations, including a gratuity cancel by the reader, are logged
            // as CancelledByUser; a BackendError counts as one only when its error equals
            // "USER_ABORTED", so any other backend error string gives AbortedPayment.
            dispatch(
                "Background",
                when(state.reason) {
                    is TransactionFailureReason.CanceledByUser,
                    is TransactionFailureReason.CanceledByReader,
                    is TransactionFailureReason.GratuityCanceledByReader -> "CancelledByUser"
                    is TransactionFailureReason.BackendError -> if (state.reason.error == "USER_ABORTED") "CancelledByUser" else "AbortedPayment"
                    else -> "AbortedPayment"
                },
                state.info,
                failureReason = state.reason
            )
        }

    }

    /**
     * Each optional argument left null adds no keys, so callers pass only the details a state has.
     * updateError and gratuityError both write the "error" key; no call in report passes both.
     */
    private fun dispatch(page: String, action: String, transactionInfo: PurchaseInfo, cardReaderInfo: SelectedReaderInfo? = null, approvedPayload: TransactionApprovedPayload? = null, failureReason: TransactionFailureReason? = null, entryMode: CardEntryMode? = null, updateError: UpdateReaderError? = null, installment: InstallmentOption? = null, gratuityError: GratuityValueError? = null) {
        // Domain and category are fixed as "Payments" and "Card"; only page and action vary per
        // event.
        analytics.dispatch(Gdp.Event("Payments", "Card", page, action,

            JSONObject().apply {
                put("sdkVersion", "1.14.15")

                putPurchaseInfo(transactionInfo)

                cardReaderInfo?.let {
                    putCardReaderInfo(it)
                }

                approvedPayload?.let {
                    put("paymentUuid", it.cardPaymentUUID)
                }

                entryMode?.let {
                    put("entryMode", it.toEntryDescription())
                }

                failureReason?.let {
                    put("reason", it.toReasonDescription())
                }

                updateError?.let {
                    put("error", it.toDescription())
                }

                installment?.let {
                    put("type", it.cardType.toDescription())
                    // The card type is sent as a description string and the installment count as
                    // it is.
                    put("installments", it.installments)
                }

                gratuityError?.let {
                    put("error", it.toErrorDescription())
                }
            }

        ))
    }

    private fun JSONObject.putPurchaseInfo(info: PurchaseInfo) {
        put("paymentSessionId", info.id)
        // putOpt omits the reference key when the reference id is null.
        putOpt("reference", info.reference.id)
        put("amount", info.amount)
    }

    private fun JSONObject.putCardReaderInfo(info: SelectedReaderInfo) {
        // The reader type string is derived from the model together with its capabilities.
        put("readerType", info.model.identifier(info.capabilities))
        put("readerVersion", info.software.softwareVersionName)
        put("serialNumber", info.serial)
    }
}
