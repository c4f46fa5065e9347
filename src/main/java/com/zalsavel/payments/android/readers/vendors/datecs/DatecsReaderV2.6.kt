package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

/**
 * Each reduce overload takes the current state and one action and returns the next state. Stale or
 * mismatched actions return the same state unchanged, and pairs with no valid transition go to
 * throwIfConnected.
 */
class DatecsReaderV2 : DatecsReader {

    private val state: com.zalsavel.android.commons.state.State<ReaderState>

    /**
     * This is an AssertionError, which is an Error and not an Exception, so catch (e: Exception)
     * blocks will not stop it.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")

    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState {
        if (current is State.TransactionValidated) {
            // An approval for a different transaction is stale and ignored, so a late reply cannot
            // approve the current payment.
            if (current.transaction.id != action.id) {
                return current
            }
            return State.TransactionApproved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        }
        // Approval is accepted both straight after validation and after a signature has been
        // collected. Both paths build the same approved state and keep isDetachedFromReader.
        if (current is State.SignatureCollected) {
            if (current.transaction.id != action.id) {
                return current
            }
            return State.TransactionApproved(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.payload,
                current.isDetachedFromReader
            )
        }
        // Any other state is passed to throwIfConnected.
        return throwIfConnected(current, action)
    }

    private fun reduce(current: ReaderState, action: Action.CancelTransaction): ReaderState {
        // A cancel outside a transaction, or for another transaction id, is a no-op rather than an
        // error.
        if (current !is TransactionReaderStates) {
            return current
        } else if (current.transaction.id != action.transactionId) {
            return current
        }

        // Some states end at once with TransactionDeclined. Others move to a dedicated canceling
        // state, or stay where they are with the reason recorded. Any state not listed here
        // ignores the cancel.
        return when (current) {
            is State.TransactionStarted -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is State.ShowingWaitingForInstallmentMessage -> {
                // The state does not change; it is rebuilt with action.reason attached.
                State.ShowingWaitingForInstallmentMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.options,
                    current.message,
                    action.reason
                )
            }
            is State.WaitingForInstallment -> {
                // Unlike the TransactionStarted branch, this decline is built without the trailing
                // true argument.
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            is State.FetchDescriptorsBatch -> {
                State.FetchDescriptorsCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason
                )
            }
            is State.HasDescriptors -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is State.WaitingForGratuity -> {
                State.CancelingGratuityRequest(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    action.reason
                )
            }
            is State.ShowingGratuityErrorMessage -> {
                // The error message stays on screen; only the cancel reason is added.
                State.ShowingGratuityErrorMessage(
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
            is State.GratuityErrorMessageShown -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason,
                    true
                )
            }
            is State.TransactionFetchingCardState -> {
                // A cancel during card-state fetching or initializing keeps the pending command
                // and only records the reason.
                State.TransactionFetchingCardState(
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
            is State.TransactionInitializing -> {
                State.TransactionInitializing(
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
            is State.TransactionInitialized -> {
                // Once the transaction is initialized, a cancel moves to TransactionCanceling
                // rather than declining at once.
                State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason,
                    false
                )
            }
            is State.TransactionMessageFromReader -> {
                State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason,
                    false
                )
            }
            is State.PinEntrance -> {
                // The entered digits, descriptors and context are carried into the canceled state.
                State.PinEntranceCanceledByApp(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.descriptors,
                    current.context
                )
            }
            is State.OnlinePinEntrance -> {
                State.OnlinePinEntranceCanceledByApp(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.transactionConfig
                )
            }
            is State.SignatureCollecting -> {
                // The transaction config, merchant info and payload are kept after a signature
                // cancel.
                State.SignatureCanceled(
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

    private fun reduce(current: ReaderState, action: Action.SetReady): ReaderState {
        return when {
            current is State.Configured -> {
                State.SwitchingToReady(current.info, current.stats, current.configuration, action.message)
            }
            // SetReady is accepted from Configured or WaitingForAmount, and repeated switch
            // requests leave the state unchanged.
            current is State.WaitingForAmount -> {
                State.SwitchingToReady(current.info, current.stats, current.configuration, action.message)
            }
            current is State.SwitchingToReady -> {
                // Keep ready
                current
            }
            current is State.SwitchingToWaitingForAmount -> {
                // Keep waiting for amount
                current
            }
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.SetWaitingForAmount): ReaderState {
        return when {
            current is State.Configured -> {
                State.SwitchingToWaitingForAmount(current.info, current.stats, current.configuration, action.message)
            }
            current is State.SwitchingToReady -> {
                // Keep ready
                current
            }
            // SetWaitingForAmount is accepted from Configured or Ready. While SwitchingToReady,
            // the request is ignored rather than queued.
            current is State.Ready -> {
                State.SwitchingToWaitingForAmount(current.info, current.stats, current.configuration, action.message)
            }
            current is State.SwitchingToWaitingForAmount -> {
                // Keep waiting for amount
                current
            }
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.StopTransaction): ReaderState {
        // A transaction can only be stopped once it is completed. The next step is a battery stats
        // fetch.
        if (current !is State.TransactionCompleted) {
            return throwIfConnected(current, action)
        }

        return State.FetchingBatteryStats(current.info, current.configuration, current.stats)
    }

    private fun reduce(current: ReaderState, action: Action.CompleteTransaction): ReaderState {
        return when {
            current is State.ThankYouMessageShown -> {
                // Completion for another transaction id is ignored.
                if (current.transaction.id == action.transactionId) {
                    State.TransactionCompleted(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction
                    )
                } else current
            }
            current is State.PaymentCanceledMessageShown -> {
                if (current.transaction.id == action.transactionId) {
                    State.TransactionCompleted(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction
                    )
                } else current
            }
            current is State.TransactionApproved -> {
                if (current.transaction.id == action.transactionId) {
                    // Completing from TransactionApproved is only allowed when detached from the
                    // reader. Otherwise this throws whether or not the reader is connected.
                    if (!current.isDetachedFromReader) {
                        throw UnsupportedActionError(current, action)
                    }

                    State.TransactionCompletedDetachedFromReader(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                    )
                } else current
            }
            // Completion arriving while disconnecting, disconnected or sleeping is dropped without
            // error.
            current is State.Disconnecting -> current
            current is State.Disconnected -> current
            current is State.Sleeping -> current
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.SetUpdating): ReaderState {
        return when {
            current is State.Configured -> {
                State.SwitchingToUpdating(current.info, current.stats, current.configuration, action.message)
            }
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateSetInProgress): ReaderState {
        return when (current) {
            is State.UpdateStarted -> {
                // Only a Preparing status moves to InProgress, with an empty first list and the
                // action's commands and context. A repeated action once in progress is ignored.
                when (current.stats.updateStatus) {
                    is DatecsSoftwareUpdater.Status.Preparing -> State.UpdateStarted(
                        current.info,
                        current.stats.copy(
                            updateStatus = DatecsSoftwareUpdater.Status.InProgress(
                                emptyList(),
                                action.commands,
                                action.context
                            )
                        ),
                        current.configuration
                    )
                    else -> current
                }
            }
            else -> if (current is ReaderState.Updating) {
                throwIfConnected(current, action)
            } else current
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateSetFailed): ReaderState {
        // when takes the first matching branch, so UpdateStarted is tested before the broader
        // UpdateReaderStates check.
        return when (current) {
            is State.UpdateStarted -> State.UpdateFailed(current.info, current.stats, current.configuration, action.error)
            is UpdateReaderStates -> current
            else -> if (current is ReaderState.Updating) {
                throwIfConnected(current, action)
            } else current
        }
    }

    /**
     * A restart is honoured from UpdateStarted while still Preparing, or from UpdateFailed. In
     * both cases UpdateStarted is rebuilt with the existing stats, and every other state ignores
     * it.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRestart): ReaderState {
        return when (current) {
            is State.UpdateStarted -> when (current.stats.updateStatus) {
                is DatecsSoftwareUpdater.Status.Preparing -> State.UpdateStarted(current.info, current.stats, current.configuration)
                else -> current
            }
            is State.UpdateFailed -> State.UpdateStarted(current.info, current.stats, current.configuration)
            else -> current
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateSetBatch): ReaderState {
        return when (current) {
            is State.UpdateStarted -> State.UpdateBatch(current.info, current.stats, current.configuration)
            else -> if (current is ReaderState.Updating) {
                throwIfConnected(current, action)
            } else current
        }
    }

    /**
     * UpdateRunCommand and UpdateSetRebooting both require UpdateBatch and carry the action's
     * command forward.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRunCommand): ReaderState {
        return when (current) {
            is State.UpdateBatch -> State.UpdateBatching(current.info, current.stats, current.configuration, action.command)
            else -> if (current is ReaderState.Updating) {
                throwIfConnected(current, action)
            } else current
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateSetRebooting): ReaderState {
        return when (current) {
            is State.UpdateBatch -> State.UpdateRebooting(current.info, current.stats, current.configuration, action.command)
            else -> if (current is ReaderState.Updating) {
                throwIfConnected(current, action)
            } else current
        }
    }

    private fun reduce(current: ReaderState, action: Action.UpdateReconnect): ReaderState {
        return when (current) {
            is State.UpdateApplying -> State.UpdateReconnecting(current.info, current.stats, current.configuration)
            else -> if (current is ReaderState.Updating) {
                throwIfConnected(current, action)
            } else current
        }
    }

    /**
     * If the reader does not come back from a reboot in time, the update is abandoned by
     * disconnecting. The timeout is ignored outside rebooting states.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRebootTimeout): ReaderState {
        return when (current) {
            is UpdateReaderStates.Rebooting -> State.Disconnecting
            else -> current
        }
    }

    /**
     * The action's transaction replaces the current one, and the reader message state is dropped.
     * This happens only from TransactionMessageFromReader.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateTransaction): ReaderState {
        return when (current) {
            is State.TransactionMessageFromReader -> State.TransactionInitialized(current.info, current.stats, current.configuration, action.transaction, current.descriptors, current.context)
            else -> current
        }
    }
}
