package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

/**
 * The reader's state machine. Each reduce overload maps one action onto the current state. It
 * returns a new state, returns the current one to ignore the action, or hands it to
 * throwIfConnected.
 */
class DatecsReaderTouchV1(
    private val state: MutableState<ReaderState>
) : DatecsReader {

    // Raised when an action cannot be applied to the current reader state
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * A cancel only applies to the transaction it names. Some states stay the same kind and just
     * carry the reason in their error field. These are the installment message, card state fetch
     * and initializing states. Others move to a declined, canceling or canceled-by-app state.
     */
    private fun reduce(current: ReaderState, action: Action.CancelTransaction): ReaderState {
        /**
         * Outside a transaction, a cancel is silently ignored, never thrown.
         */
        if (current !is TransactionReaderStates) {
            return current
        }

        /**
         * A cancel for a different transaction id leaves the state unchanged.
         */
        if (current.transaction.id != action.transactionId) {
            return current
        }

        /**
         * Transaction states not listed here ignore the cancel.
         */
        return when (current) {
            is DatecsReader.State.TransactionStarted ->
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionResult = null,
                    error = action.reason,
                    canFetchBattery = true
                )

            is DatecsReader.State.ShowingWaitingForInstallmentMessage ->
                DatecsReader.State.ShowingWaitingForInstallmentMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    options = current.options,
                    message = current.message,
                    error = action.reason
                )

            is DatecsReader.State.WaitingForInstallment ->
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionResult = null,
                    error = action.reason
                )

            is DatecsReader.State.WaitingForGratuity ->
                DatecsReader.State.CancelingGratuityRequest(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    requestType = current.requestType,
                    error = action.reason
                )

            is DatecsReader.State.ShowingGratuityErrorMessage ->
                DatecsReader.State.ShowingGratuityErrorMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    requestType = current.requestType,
                    error = current.error,
                    message = current.message,
                    gratuityError = action.reason
                )

            is DatecsReader.State.GratuityErrorMessageShown ->
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionResult = null,
                    error = action.reason,
                    canFetchBattery = true
                )

            is DatecsReader.State.FetchDescriptorsBatch ->
                DatecsReader.State.FetchDescriptorsCanceled(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    error = action.reason
                )

            is DatecsReader.State.HasDescriptors ->
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionResult = null,
                    error = action.reason,
                    canFetchBattery = true
                )

            is DatecsReader.State.TransactionFetchingCardState ->
                DatecsReader.State.TransactionFetchingCardState(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    descriptors = current.descriptors,
                    context = current.context,
                    command = current.command,
                    error = action.reason
                )

            is DatecsReader.State.TransactionInitializing ->
                DatecsReader.State.TransactionInitializing(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    descriptors = current.descriptors,
                    context = current.context,
                    command = current.command,
                    error = action.reason
                )

            is DatecsReader.State.TransactionInitialized ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    shouldDisconnectAfterCancellation = false,
                    error = action.reason
                )

            is DatecsReader.State.TransactionMessageFromReader ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    shouldDisconnectAfterCancellation = false,
                    error = action.reason
                )

            is DatecsReader.State.SelectPaymentApp ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    shouldDisconnectAfterCancellation = false,
                    error = action.reason
                )

            is DatecsReader.State.SelectingPaymentApp ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    shouldDisconnectAfterCancellation = false,
                    error = action.reason
                )

            is DatecsReader.State.PaymentAppSelected ->
                DatecsReader.State.TransactionCanceling(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    shouldDisconnectAfterCancellation = false,
                    error = action.reason
                )

            is DatecsReader.State.PinEntrance ->
                DatecsReader.State.PinEntranceCanceledByApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = current.digits,
                    descriptors = current.descriptors,
                    context = current.context
                )

            is DatecsReader.State.OnlinePinEntrance ->
                DatecsReader.State.OnlinePinEntranceCanceledByApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = current.digits,
                    transactionConfig = current.transactionConfig
                )

            is DatecsReader.State.SignatureCollecting ->
                DatecsReader.State.SignatureCanceled(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = current.merchantInfo,
                    payload = current.payload
                )

            else -> current
        }
    }

    /**
     * SetReady works from Configured or WaitingForAmount. A switch already under way, to either
     * target, is left alone, so an overlapping request does not restart it.
     */
    private fun reduce(current: ReaderState, action: Action.SetReady): ReaderState =
        when (current) {
            is DatecsReader.State.Configured ->
                DatecsReader.State.SwitchingToReady(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    statusMessage = action.message
                )

            is DatecsReader.State.WaitingForAmount ->
                DatecsReader.State.SwitchingToReady(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    statusMessage = action.message
                )

            is DatecsReader.State.SwitchingToReady,
            is DatecsReader.State.SwitchingToWaitingForAmount -> current

            else -> throwIfConnected(current, action)
        }

    /**
     * Mirrors SetReady. Configured or Ready start the switch, and any switch in progress is kept.
     */
    private fun reduce(current: ReaderState, action: Action.SetWaitingForAmount): ReaderState =
        when (current) {
            is DatecsReader.State.Configured ->
                DatecsReader.State.SwitchingToWaitingForAmount(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    statusMessage = action.message
                )

            is DatecsReader.State.Ready ->
                DatecsReader.State.SwitchingToWaitingForAmount(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    statusMessage = action.message
                )

            is DatecsReader.State.SwitchingToReady,
            is DatecsReader.State.SwitchingToWaitingForAmount -> current

            else -> throwIfConnected(current, action)
        }

    /**
     * Only a completed transaction can be stopped. The next state drops the transaction and keeps
     * info, configuration and stats, which are handed on to FetchingBatteryStats.
     */
    private fun reduce(current: ReaderState, action: Action.StopTransaction): ReaderState =
        if (current !is DatecsReader.State.TransactionCompleted) {
            throwIfConnected(current, action)
        } else {
            DatecsReader.State.FetchingBatteryStats(
                info = current.info,
                configuration = current.configuration,
                stats = current.stats
            )
        }

    /**
     * Each branch compares transaction ids, so a late completion for another transaction changes
     * nothing. Disconnecting and Disconnected also absorb the action instead of reaching
     * throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.CompleteTransaction): ReaderState =
        when (current) {
            is DatecsReader.State.ThankYouMessageShown ->
                if (current.transaction.id == action.transactionId) {
                    DatecsReader.State.TransactionCompleted(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction
                    )
                } else {
                    current
                }

            is DatecsReader.State.PaymentCanceledMessageShown ->
                if (current.transaction.id == action.transactionId) {
                    DatecsReader.State.TransactionCompleted(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction
                    )
                } else {
                    current
                }

            is DatecsReader.State.TransactionApproved ->
                if (current.transaction.id == action.transactionId) {
                    // An approval still attached to the reader cannot be completed by the app.
                    // This branch throws directly, without going through throwIfConnected, so it
                    // throws whatever the connection state. Only a detached approval moves on to
                    // TransactionCompletedDetachedFromReader.
                    if (!current.isDetachedFromReader) {
                        throw UnsupportedActionError(current, action)
                    } else {
                        DatecsReader.State.TransactionCompletedDetachedFromReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction,
                            transactionConfig = current.transactionConfig,
                            payload = current.payload
                        )
                    }
                } else {
                    current
                }

            is DatecsReader.State.Disconnecting,
            is DatecsReader.State.Disconnected -> current

            else -> throwIfConnected(current, action)
        }

    private fun reduce(current: ReaderState, action: Action.SetUpdating): ReaderState =
        if (current is DatecsReader.State.Configured) {
            DatecsReader.State.SwitchingToUpdating(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                statusMessage = action.message
            )
        } else {
            throwIfConnected(current, action)
        }

    /**
     * Outside an update, this action is ignored. Within an update, only UpdateStarted accepts it.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetInProgress): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateStarted) {
                throwIfConnected(current, action)
            } else {
                // Only a Preparing status is moved to InProgress, and its first list starts empty.
                // If the status has already moved on, the state is kept, so a repeated action does
                // not reset progress.
                val statsUpd = if (current.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing) {
                    DatecsReader.State.UpdateStarted(
                        info = current.info,
                        stats = current.stats.copy(
                            updateStatus = DatecsSoftwareUpdater.Status.InProgress(
                                emptyList(),
                                action.commands,
                                action.context
                            )
                        ),
                        configuration = current.configuration
                    )
                } else {
                    current
                }

                statsUpd
            }
        }

    /**
     * Branch order matters. A state that is not Updating is ignored first. UpdateStarted is
     * checked before the broader UpdateReaderStates branch, so it becomes UpdateFailed even if it
     * also matches that type. Other update states keep going.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetFailed): ReaderState =
        when (current) {
            // Any state that is not Updating ignores the failure.
            !is ReaderState.Updating -> current
            is DatecsReader.State.UpdateStarted -> DatecsReader.State.UpdateFailed(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                error = action.error
            )

            is UpdateReaderStates -> current
            else -> throwIfConnected(current, action)
        }

    /**
     * Never throws. States other than UpdateStarted and UpdateFailed ignore a restart.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRestart): ReaderState =
        when (current) {
            is DatecsReader.State.UpdateStarted -> if (current.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing) {
                // Rebuilt from the same info, stats and configuration, so a new UpdateStarted
                // object is produced while status stays Preparing.
                DatecsReader.State.UpdateStarted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration
                )
            } else {
                current
            }

            is DatecsReader.State.UpdateFailed -> DatecsReader.State.UpdateStarted(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration
            )

            else -> current
        }

    /**
     * Update steps run in order. UpdateStarted becomes UpdateBatch, and UpdateBatch then goes on
     * to UpdateBatching or UpdateRebooting.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateSetBatch): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateStarted) {
                throwIfConnected(current, action)
            } else {
                DatecsReader.State.UpdateBatch(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration
                )
            }
        }

    /**
     * A command can only start from UpdateBatch, and the command is carried into UpdateBatching.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRunCommand): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateBatch) {
                throwIfConnected(current, action)
            } else {
                DatecsReader.State.UpdateBatching(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    command = action.command
                )
            }
        }

    private fun reduce(current: ReaderState, action: Action.UpdateSetRebooting): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateBatch) {
                throwIfConnected(current, action)
            } else {
                // The rebooting message is taken from action.command.
                DatecsReader.State.UpdateRebooting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    message = action.command
                )
            }
        }

    /**
     * Reconnecting is only entered from UpdateApplying. Other update states go to
     * throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateReconnect): ReaderState =
        if (current !is ReaderState.Updating) {
            current
        } else {
            if (current !is DatecsReader.State.UpdateApplying) {
                throwIfConnected(current, action)
            } else {
                DatecsReader.State.UpdateReconnecting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration
                )
            }
        }

    /**
     * A reboot timeout only matters while rebooting, and then it forces Disconnecting. In any
     * other state a late timeout is ignored.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateRebootTimeout): ReaderState =
        if (current is UpdateReaderStates.Rebooting) {
            DatecsReader.State.Disconnecting
        } else {
            current
        }

    /**
     * The transaction is replaced with the one in the action, with no id check. This only happens
     * while a reader message is pending. Descriptors and context are kept.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateTransaction): ReaderState =
        if (current is DatecsReader.State.TransactionMessageFromReader) {
            DatecsReader.State.TransactionInitialized(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = action.transaction,
                descriptors = current.descriptors,
                context = current.context
            )
        } else {
            current
        }
}
