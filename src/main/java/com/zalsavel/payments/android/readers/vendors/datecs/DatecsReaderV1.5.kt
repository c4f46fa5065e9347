package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.State
import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState

// State-reduction functions: each one turns the current reader state into the next one
// for a given action, or leaves it unchanged when the action does not apply.
internal class DatecsReaderV1 : DatecsReader {
    /**
     * The reader starts detached with empty info, stats and configuration, and with NeverConnected
     * as the reason.
     */
    private val state: State<ReaderState> = State(
        DatecsReader.State.ReaderDetached(
            Reader.Info.EMPTY_INFO,
            Reader.Stats.EMPTY_STATS,
            Reader.State.DetachReason.NeverConnected,
            Reader.Configuration.EMPTY_CONFIGURATION
        )
    )

    /**
     * This extends AssertionError, which is an Error rather than an Exception. A catch (e:
     * Exception) around a reduce call will not stop it.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * A card-status request is honoured only after the approved message has been shown for the
     * same transaction. Any other state, or an id mismatch, returns current unchanged.
     */
    private fun reduce(current: ReaderState, action: Action.GetCardStatus): ReaderState = when (current) {
        is DatecsReader.State.ApprovedMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.WaitingCardStatus(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * RemoveCardState.CardStatus is matched as a type, so any state implementing it qualifies. The
     * command is stored so the showing state keeps it.
     */
    private fun reduce(current: ReaderState, action: Action.ShowRemoveCardMessage): ReaderState = when (current) {
        is RemoveCardState.CardStatus -> if (current.transaction.id == action.command.transactionId) {
            DatecsReader.State.ShowingRemoveCardMessage(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload,
                action.command
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * Card removal is accepted from three states: card present, approved message shown, and
     * remove-card message shown. All of them lead to CardIsRemoved for the matching transaction.
     */
    private fun reduce(current: ReaderState, action: Action.RemoveCard): ReaderState = when (current) {
        is DatecsReader.State.CardPresentStatus -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.CardIsRemoved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        } else {
            current
        }
        is DatecsReader.State.ApprovedMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.CardIsRemoved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        } else {
            current
        }
        is DatecsReader.State.RemoveCardMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.CardIsRemoved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * The approved message can only be shown from Approved. The message text comes from the
     * action, and the other fields are copied from current.
     */
    private fun reduce(current: ReaderState, action: Action.ShowApprovedMessage): ReaderState = when (current) {
        is TransactionReaderStates.Approved -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.DisplayApprovedMessage(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload,
                action.message
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * A guarded when is used because two unrelated state types lead to ApprovedMessageShown with
     * the same id check.
     */
    private fun reduce(current: ReaderState, action: Action.SetApprovedMessageShown): ReaderState = when {
        current is DatecsReader.State.ShowingApprovedMessage && current.transaction.id == action.transactionId -> {
            DatecsReader.State.ApprovedMessageShown(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        }
        // Approved can be marked shown directly, without passing through a showing-message state
        // first.
        current is TransactionReaderStates.Approved && current.transaction.id == action.transactionId -> {
            DatecsReader.State.ApprovedMessageShown(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload
            )
        }
        else -> current
    }

    /**
     * Unlike the neighbouring reducers, this does not compare transaction ids. Any
     * TransactionValidated moves to signature collection with merchantInfo, payload and message
     * taken from the action.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionRequireSignature): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidated -> {
            DatecsReader.State.SignatureCollecting(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.merchantInfo,
                action.payload,
                action.message
            )
        }
        else -> throwIfConnected(current, action)
    }

    /**
     * The signature comes from the action. The rest, including merchantInfo and payload, is copied
     * from the collecting state.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionSignatureCollected): ReaderState = when (current) {
        is DatecsReader.State.SignatureCollecting -> if (current.transaction.id == action.id) {
            DatecsReader.State.SignatureCollected(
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
        } else {
            current
        }
        else -> current
    }

    /**
     * This matches any state implementing TransactionSignatureCollectorState, not one concrete
     * state. A signature failure at any of those steps declines the transaction.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionSignatureFailed): ReaderState = when (current) {
        is TransactionSignatureCollectorState -> if (current.transaction.id == action.id) {
            DatecsReader.State.TransactionDeclined(
                current.info, current.stats, current.configuration, current.transaction,
                current.transactionConfig, action.reason
            )
        } else {
            current
        }
        else -> current
    }

    private fun reduce(current: ReaderState, action: Action.SetValidationFailed): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidating -> if (current.transaction.id == action.id) {
            // isDetachedFromReader picks the failure state. Detached validations fail separately
            // from ones still talking to the reader.
            if (current.isDetachedFromReader) {
                DatecsReader.State.TransactionFailedDetachedFromReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.reason
                )
            } else {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.reason
                )
            }
        } else {
            current
        }
        else -> current
    }

    /**
     * isDetachedFromReader is carried forward. TransactionApproved and then CompleteTransaction
     * depend on it to choose the detached completion path.
     */
    private fun reduce(current: ReaderState, action: Action.SetTransactionValidated): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidating -> if (current.transaction.id == action.id) {
            DatecsReader.State.TransactionValidated(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * Ids match, but the attached branch rebuilds from action.transaction rather than
     * current.transaction. Any other fields the action carries replace the old ones, and
     * transactionConfig is dropped.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionValidationRestart): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidating -> if (current.transaction.id == action.transaction.id) {
            // A detached validation cannot be restarted. It ends with action.failureReason
            // instead.
            if (current.isDetachedFromReader) {
                DatecsReader.State.TransactionFailedDetachedFromReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.failureReason
                )
            } else {
                DatecsReader.State.HasFinalAmount(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            }
        } else {
            current
        }
        else -> current
    }



    /**
     * When showFailureMessage is false, the showing step is skipped and the state goes straight to
     * the shown state. transactionConfig is not carried in either branch.
     */
    private fun reduce(current: ReaderState, action: Action.ShowPaymentCanceledMessage): ReaderState = when (current) {
        is DatecsReader.State.TransactionDeclined -> if (current.transaction.id == action.transactionId) {
            if (current.showFailureMessage) {
                DatecsReader.State.ShowingPaymentCanceledMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason,
                    action.message,
                )
            } else {
                DatecsReader.State.PaymentCanceledMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason
                )
            }
        } else {
            current
        }
        else -> current
    }

    /**
     * A thank-you message is shown only after the card is removed for the same transaction.
     */
    private fun reduce(current: ReaderState, action: Action.ShowThankYouMessage): ReaderState = when (current) {
        is DatecsReader.State.CardIsRemoved -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.ShowingThankYouMessage(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.payload,
                action.message
            )
        } else {
            current
        }
        else -> current
    }

    /**
     * Approval is accepted from TransactionValidated or SignatureCollected, and the payload is
     * replaced by the action's. An id mismatch is ignored, but any other state falls to
     * throwIfConnected rather than being ignored.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState = when (current) {
        is DatecsReader.State.TransactionValidated -> if (current.transaction.id == action.id) {
            DatecsReader.State.TransactionApproved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        } else {
            current
        }
        is DatecsReader.State.SignatureCollected -> if (current.transaction.id == action.id) {
            DatecsReader.State.TransactionApproved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        } else {
            current
        }
        else -> throwIfConnected(current, action)
    }

    /**
     * Cancel applies only to transaction states whose id matches. Anything else, including a
     * different transaction's state, is returned unchanged.
     */
    private fun reduce(current: ReaderState, action: Action.CancelTransaction): ReaderState = when {
        current !is TransactionReaderStates -> {
            current
        }
        current.transaction.id != action.transactionId -> {
            current
        }
        else -> when (current) {
            is DatecsReader.State.TransactionStarted -> {
                // transactionConfig is null here, and true is passed as the extra trailing
                // argument. The WaitingForInstallment branch below leaves that argument out.
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                // This keeps the same state but rebuilds it with action.reason attached. The
                // cancel is recorded without leaving this step. The same pattern applies to the
                // gratuity-error, fetching-card-state and initializing branches below.
                DatecsReader.State.ShowingWaitingForInstallmentMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.options,
                    current.message,
                    action.reason,
                )
            }
            is DatecsReader.State.WaitingForInstallment -> {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            is DatecsReader.State.WaitingForGratuity -> {
                DatecsReader.State.CancelingGratuityRequest(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    action.reason
                )
            }
            is DatecsReader.State.ShowingGratuityErrorMessage -> {
                DatecsReader.State.ShowingGratuityErrorMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    current.error,
                    current.message,
                    action.reason
                )
            }
            is DatecsReader.State.GratuityErrorMessageShown -> {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is DatecsReader.State.FetchDescriptorsBatch -> {
                DatecsReader.State.FetchDescriptorsCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason
                )
            }
            is DatecsReader.State.HasDescriptors -> {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is DatecsReader.State.TransactionFetchingCardState -> {
                DatecsReader.State.TransactionFetchingCardState(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.descriptors,
                    current.context,
                    current.command,
                    action.reason
                )
            }
            is DatecsReader.State.TransactionInitializing -> {
                DatecsReader.State.TransactionInitializing(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.descriptors,
                    current.context,
                    current.command,
                    action.reason
                )
            }
            is DatecsReader.State.TransactionInitialized -> {
                // Both TransactionInitialized and TransactionMessageFromReader move to
                // TransactionCanceling with false. Neither goes straight to a declined state.
                DatecsReader.State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason,
                    false
                )
            }
            is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason,
                    false
                )
            }
            is DatecsReader.State.PinEntrance -> {
                // This keeps the entered digits, descriptors and context. action.reason is not
                // passed into the canceled-by-app state.
                DatecsReader.State.PinEntranceCanceledByApp(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.descriptors,
                    current.context
                )
            }
            is DatecsReader.State.OnlinePinEntrance -> {
                DatecsReader.State.OnlinePinEntranceCanceledByApp(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.transactionConfig
                )
            }
            is DatecsReader.State.SignatureCollecting -> {
                DatecsReader.State.SignatureCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.merchantInfo,
                    current.payload
                )
            }
            else -> current
        }
    }

    /**
     * SetReady is accepted from Configured or WaitingForAmount.
     */
    private fun reduce(current: ReaderState, action: Action.SetReady): ReaderState = when (current) {
        is DatecsReader.State.Configured -> {
            DatecsReader.State.SwitchingToReady(
                current.info,
                current.stats,
                current.configuration,
                action.message
            )
        }
        is DatecsReader.State.WaitingForAmount -> {
            DatecsReader.State.SwitchingToReady(
                current.info,
                current.stats,
                current.configuration,
                action.message
            )
        }
        is DatecsReader.State.SwitchingToReady,
        is DatecsReader.State.SwitchingToWaitingForAmount -> {
            current
        }
        else -> throwIfConnected(current, action)
    }

    /**
     * SetWaitingForAmount is accepted from Configured or Ready. Both switching states are kept
     * unchanged, as in SetReady.
     */
    private fun reduce(current: ReaderState, action: Action.SetWaitingForAmount): ReaderState = when (current) {
        is DatecsReader.State.Configured -> {
            DatecsReader.State.SwitchingToWaitingForAmount(
                current.info,
                current.stats,
                current.configuration,
                action.message
            )
        }
        is DatecsReader.State.Ready -> {
            DatecsReader.State.SwitchingToWaitingForAmount(
                current.info,
                current.stats,
                current.configuration,
                action.message
            )
        }
        is DatecsReader.State.SwitchingToReady,
        is DatecsReader.State.SwitchingToWaitingForAmount -> {
            current
        }
        else -> throwIfConnected(current, action)
    }
    /**
     * Stopping is accepted only after TransactionCompleted. It leaves the transaction behind and
     * fetches battery stats next.
     */
    private fun reduce(current: ReaderState, action: Action.StopTransaction): ReaderState = when (current) {
        is DatecsReader.State.TransactionCompleted -> DatecsReader.State.FetchingBatteryStats(
            current.info,
            current.configuration,
            current.stats
        )
        else -> throwIfConnected(current, action)
    }

    /**
     * A completion for another transaction id leaves the state unchanged in each accepted branch.
     */
    private fun reduce(current: ReaderState, action: Action.CompleteTransaction): ReaderState = when (current) {
        is DatecsReader.State.ThankYouMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.TransactionCompleted(
                current.info,
                current.stats,
                current.configuration,
                current.transaction
            )
        } else {
            current
        }
        is DatecsReader.State.PaymentCanceledMessageShown -> if (current.transaction.id == action.transactionId) {
            DatecsReader.State.TransactionCompleted(
                current.info,
                current.stats,
                current.configuration,
                current.transaction
            )
        } else {
            current
        }
        is DatecsReader.State.TransactionApproved -> if (current.transaction.id == action.transactionId) {
            if (current.isDetachedFromReader) {
                DatecsReader.State.TransactionCompletedDetachedFromReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload,
                )
            } else {
                // An attached TransactionApproved cannot be completed directly. Only the detached
                // variant finishes here. An attached approval has to reach TransactionCompleted
                // through the thank-you or payment-canceled branches above, so reaching this line
                // throws even when the ids match.
                throw UnsupportedActionError(current, action)
            }
        } else {
            current
        }
        is DatecsReader.State.Disconnecting -> {
            current
        }
        is DatecsReader.State.Disconnected -> {
            current
        }
        else -> throwIfConnected(current, action)
    }

}
