package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/**
 * Reducers for the Datecs reader state. Each one maps the current ReaderState and one action to
 * the next state. Most transitions require the state's transaction id to match the action's. A
 * mismatch is either passed to throwIfConnected or left unchanged, depending on the reducer.
 */
internal class DatecsReaderV2
constructor(
    private val sequence: SequenceNumberImpl,
    private val state: com.zalsavel.android.commons.state.State<ReaderState>,
) : DatecsReader {

    private fun reduce(current: ReaderState, action: Action.SendWakeupChain): ReaderState {
        // The wakeup chain is accepted only while WakingUp. Its data is kept in AwaitingAwake.
        if (current !is State.WakingUp) return throwIfConnected(current, action)
        return State.AwaitingAwake(action.data)
    }

    private fun reduce(
        current: ReaderState,
        action: Action.WaitForInstallment,
    ): ReaderState {
        return when (current) {
            is State.HasGratuityValue ->
                if (current.transaction.id == action.id)
                    // The installment prompt starts with no option chosen, which is the trailing
                    // null.
                    State.ShowingWaitingForInstallmentMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.options,
                        action.message,
                        null)
                else
                    throwIfConnected(current, action)
            else ->
                throwIfConnected(current, action)
        }
    }

    // Only a pending installment prompt with the same transaction id accepts a selection.
    private fun reduce(current: ReaderState, action: Action.SelectInstallment): ReaderState {
        return when (current) {
            is State.WaitingForInstallment ->
                if (current.transaction.id == action.id)
                    State.InstallmentSelected(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.option)
                else throwIfConnected(current, action)
            else -> throwIfConnected(current, action)
        }
    }

    // The final amount is accepted after a gratuity value or after an installment was chosen, but
    // only when the transaction id matches.
    private fun reduce(current: ReaderState, action: Action.SetFinalAmount): ReaderState {
        return when (current) {
            is State.HasGratuityValue ->
                if (current.transaction.id == action.transaction.id)
                    // The action's transaction replaces the current one, because the final amount
                    // comes from the action.
                    State.HasFinalAmount(current.info, current.stats, current.configuration, action.transaction)
                else throwIfConnected(current, action)
            is State.InstallmentSelected ->
                if (current.transaction.id == action.transaction.id)
                    State.HasFinalAmount(current.info, current.stats, current.configuration, action.transaction)
                else throwIfConnected(current, action)
            else -> throwIfConnected(current, action)
        }
    }

    // There is no transaction id check here. Each accepted InitTransaction takes the next sequence
    // number when it builds the command, so a repeated action uses a new number.
    private fun reduce(current: ReaderState, action: Action.InitTransaction): ReaderState {
        return when (current) {
            is State.HasDescriptors -> State.TransactionFetchingCardState(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                action.context,
                action.command.toCroneCommand(sequence.nextValue())
            )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.RequestAuth): ReaderState {
        return when (current) {
            is State.TransactionConfirmedByReader ->
                if (current.transaction.id == action.id)
                    // Authorization is requested only after the reader confirmed the transaction
                    // with the same id.
                    State.TransactionAuthRequired(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.config,
                        action.response
                    )
                else throwIfConnected(current, action)
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.RequestValidation): ReaderState {
        return when (current) {
            is State.TransactionCanceledByReader ->
                if (current.transaction.id == action.id)
                    // The reader's cancel still leads to validation, with the action's config and
                    // response. It starts as not detached from the reader.
                    State.TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.config,
                        action.response,
                        false
                    )
                else throwIfConnected(current, action)
            else -> throwIfConnected(current, action)
        }
    }

    // WakeUp is ignored in every state except Sleeping, so repeated or late wakeups never fail.
    // The cn value is carried into WakingUp.
    private fun reduce(current: ReaderState, action: Action.WakeUp): ReaderState {
        return when (current) {
            is State.Sleeping ->
                State.WakingUp(current.cnValue)
            else ->
                current
        }
    }

    private fun reduce(current: ReaderState, action: Action.InitTransactionFailed): ReaderState {
        // There is no id check here. No transaction config exists yet, so the decline carries null
        // in its place.
        return when (current) {
            is State.HasDescriptors ->
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            is State.TransactionInitializationFailed ->
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatch,
    ): ReaderState {
        // A canceled authorization skips the command batch and goes straight to validation, using
        // the cancel event's raw data as the only response. A new batch starts with empty results
        // and events. Any other state, or an id that does not match, is returned unchanged rather
        // than passed to throwIfConnected.
        var next: ReaderState = current
        if (current is State.TransactionAuthCanceled && current.transaction.id == action.id)
            return State.TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.transactionConfig,
                listOf(current.event.rawData()),
                false
            )
        if (current is State.TransactionAuthRequired && current.transaction.id == action.id)
            next =
                State.TransactionAuthBatch(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.transactionConfig,
                    action.commands,
                    emptyList(),
                    emptyList()
                )
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand,
    ): ReaderState {
        // Results and events gathered so far are carried into the waiting state, so the command
        // runs without losing earlier output. The action's transaction id is not checked.
        return when (current) {
                is State.TransactionAuthBatch ->
                    State.TransactionAuthBatchWaiting(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.commands,
                        current.results,
                        current.events,
                        action.command
                    )
                is State.TransactionAuthBatchStandby ->
                    State.TransactionAuthBatchWaiting(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.commands,
                        current.results,
                        current.events,
                        action.command
                    )
                else -> throwIfConnected(current, action)
            }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerFailed,
    ): ReaderState {
        var next: ReaderState = current
        // This matches any TransactionAuthorizerState with this id. Every other state, or a
        // different id, is left unchanged.
        if (current is TransactionAuthorizerState && current.transaction.id == action.id) {
            // If the authorizer had already stopped the transaction, or the authorization was
            // canceled, the state goes straight to declined. Otherwise it goes through
            // TransactionCanceling, with the flag set to true.
            next =
                if (current is State.TransactionAuthRequired && current.isTxStopped
                    || current is State.TransactionAuthCanceled)
                    State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        action.reason
                    )
                else
                    State.TransactionCanceling(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.reason,
                        true,
                        null
                    )
        }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatchDone,
    ): ReaderState {
        var next: ReaderState = current
        // There is no id check here. Both an active batch and a standby batch finish with the
        // transaction config they already hold.
        if (current is State.TransactionAuthBatch) {
            next = State.TransactionAuthBatchDone(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig
            )
        } else if (current is State.TransactionAuthBatchStandby) {
            next = State.TransactionAuthBatchDone(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig
            )
        } else if (current !is State.OnlinePinEntrance && current !is State.TransactionAuthBatchDone) {
            // Online PIN entry and an already finished batch keep their state
            next = throwIfConnected(current, action)
        }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetTransactionValidated,
    ): ReaderState {
        var next: ReaderState = current
        // A state other than TransactionValidating, or a different id, is returned unchanged.
        if (current is State.TransactionValidating)
            if (current.transaction.id == action.id)
                // The detached flag is copied across, so later steps know whether the reader is
                // still part of the transaction.
                next =
                    State.TransactionValidated(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        action.payload,
                        current.isDetachedFromReader
                    )
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetValidationFailed,
    ): ReaderState {
        var next: ReaderState = current
        if (current is State.TransactionValidating)
            if (current.transaction.id == action.id) {
                // The detached flag set when validation began decides the outcome. Detached
                // validations end in TransactionFailedDetachedFromReader instead of a plain
                // decline.
                next =
                    if (current.isDetachedFromReader) {
                        State.TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.reason
                        )
                    } else {
                        State.TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.reason
                        )
                    }
            }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionValidationRestart,
    ): ReaderState {
        var next: ReaderState = current
        if (current is State.TransactionValidating)
            if (current.transaction.id == action.transaction.id) {
                // When detached from the reader, a restart cannot be retried and ends in failure.
                // Otherwise the flow returns to HasFinalAmount with the action's transaction,
                // which replaces the current one.
                if (current.isDetachedFromReader) {
                    next =
                        State.TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.failureReason
                        )
                } else
                    next =
                        State.HasFinalAmount(current.info, current.stats, current.configuration, action.transaction)
            }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionRequireSignature,
    ): ReaderState {
        var next: ReaderState = current
        // There is no id check. A signature is requested only once the transaction is validated.
        if (current is State.TransactionValidated) {
            next =
                State.SignatureCollecting(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.merchantInfo,
                    action.payload,
                    action.message
                )
        } else {
            next = throwIfConnected(current, action)
        }

        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureCollected,
    ): ReaderState {
        var next: ReaderState = current
        if (current is State.SignatureCollecting)
            if (current.transaction.id == action.id)
                // A newly collected signature starts with its flag set to false.
                next =
                    State.SignatureCollected(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.merchantInfo,
                        current.payload,
                        action.signature,
                        false
                    )
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureFailed,
    ): ReaderState {
        var next: ReaderState = current
        // A signature failure declines any signature-collector state that has a matching id.
        if (current is TransactionSignatureCollectorState)
            if (current.transaction.id == action.id)
                next =
                    State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        action.reason
                    )
        return next
    }

    private fun reduce(current: ReaderState, action: Action.GetCardStatus): ReaderState {
        var next: ReaderState = current
        // Card status is requested only once the approved message has been shown.
        if (current is State.ApprovedMessageShown)
            if (current.transaction.id == action.transactionId)
                next = State.WaitingCardStatus(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        return next
    }

    private fun reduce(current: ReaderState, action: Action.ShowRemoveCardMessage): ReaderState {
        var next: ReaderState = current
        // Any RemoveCardState.CardStatus state with a matching id can show the remove-card prompt.
        // The payload is kept.
        if (current is RemoveCardState.CardStatus)
            if (current.transaction.id == action.command.transactionId) {
                next = State.ShowingRemoveCardMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload,
                    action.command
                )
            }
        return next
    }

    private fun reduce(current: ReaderState, action: Action.RemoveCard): ReaderState {
        // These three checks are independent and all lead to CardIsRemoved with the same fields.
        // If a state matched more than one, the last match would be kept.
        var next: ReaderState = current
        if (current is State.CardPresentStatus)
            if (current.transaction.id == action.transactionId)
                next = State.CardIsRemoved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        if (current is State.ApprovedMessageShown)
            if (current.transaction.id == action.transactionId)
                next = State.CardIsRemoved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        if (current is State.RemoveCardMessageShown)
            if (current.transaction.id == action.transactionId)
                next = State.CardIsRemoved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )

        return next
    }

    private fun reduce(current: ReaderState, action: Action.ShowApprovedMessage): ReaderState {
        var next: ReaderState = current
        // Any Approved state with a matching id can start displaying the approved message.
        if (current is TransactionReaderStates.Approved) {
            if (current.transaction.id == action.transactionId)
                next = State.DisplayApprovedMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload,
                    action.message
                )
        }
        return next
    }

    private fun reduce(current: ReaderState, action: Action.SetApprovedMessageShown): ReaderState {
        var next: ReaderState = current
        // A ShowingApprovedMessage with a matching id returns here. Other Approved states are
        // handled by the broader check below.
        if (current is State.ShowingApprovedMessage) {
            if (current.transaction.id == action.transactionId)
                return State.ApprovedMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        }
        if (current is TransactionReaderStates.Approved) {
            if (current.transaction.id == action.transactionId)
                next = State.ApprovedMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
        }
        return next
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowPaymentCanceledMessage,
    ): ReaderState {
        var next: ReaderState = current
        if (current is State.TransactionDeclined) {
            if (current.transaction.id == action.transactionId)
                // When showFailureMessage is false, the flow skips the showing step and goes
                // directly to the shown state, and action.message is not used.
                next =
                    if (current.showFailureMessage)
                        State.ShowingPaymentCanceledMessage(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason,
                            action.message
                        )
                    else
                        State.PaymentCanceledMessageShown(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason
                        )
        }
        return next
    }

    private fun reduce(current: ReaderState, action: Action.ShowThankYouMessage): ReaderState {
        var next: ReaderState = current
        // The thank-you message follows only after the card has been removed.
        if (current is State.CardIsRemoved) {
            if (current.transaction.id == action.transactionId)
                next = State.ShowingThankYouMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload,
                    action.message
                )
        }
        return next
    }
}
