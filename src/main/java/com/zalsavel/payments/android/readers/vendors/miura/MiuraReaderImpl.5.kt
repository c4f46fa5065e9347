package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.Command.DisplayText
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.ApprovedMessageShown
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.CardIsRemoved
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.CardPresentStatus
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.CheckingOnlinePin
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.Disconnecting
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.HasDescriptors
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.HasFinalAmount
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.HasGratuityValue
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.InstallmentSelected
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.OnlinePinResponse
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.ReadingCard
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.ShowingReadingCardMessage
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.SignatureCollected
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.SignatureCollecting
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.StartingEmvTransaction
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.StartingSwipeTransaction
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.SwipeTransactionStarted
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionAbortingDeclined
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionAuthBatch
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionAuthBatchWaiting
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionAuthRequired
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionBatteryInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionDeclined
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionDoingSoftReset
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionFailedDetachedFromReader
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionFetchingBatteryInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionFetchingHardwareInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionHardwareInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionShowingAuthorizingMessage
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionSoftwareInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionValidated
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionValidating
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionWaitingAbort
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.WaitingCardStatus
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.WaitingOnlinePinCommand
import com.zalsavel.payments.android.readers.vendors.miura.command.toMiuraContainer
import com.zalsavel.payments.android.readers.vendors.miura.command.toRequestContainer

/**
 * Each reduce overload maps one action onto the current reader state. A step applies only when the
 * state has the expected type and its transaction id equals the action's, so actions for an
 * earlier transaction never advance a newer one. On a mismatch, some overloads hand off to
 * throwIfConnected. Others, mainly the authorizer, validation, signature and card-removal steps,
 * return the current state unchanged.
 */
class MiuraReaderImpl(
    private val transport: MiuraTransport,
) : MiuraReader {

    /**
     * This holds the reader state that these reducers read and replace.
     */
    private val state = com.zalsavel.android.commons.state.State<ReaderState>()

    private fun reduce(current: ReaderState, action: Action.SetFinalAmount): ReaderState {
        return when {
            // The new state takes the transaction from the action, not the current one, so the
            // amount set here replaces the earlier value. The id must still match. The card event
            // already seen is kept.
            current is HasGratuityValue && current.transaction.id == action.transaction.id ->
                HasFinalAmount(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = action.transaction,
                    cardEvent = current.cardEvent
                )
            // The installment path produces the same state as the gratuity path. Either one can
            // lead to the final amount.
            current is InstallmentSelected && current.transaction.id == action.transaction.id ->
                HasFinalAmount(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = action.transaction,
                    cardEvent = current.cardEvent
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.ShowReadingCardMessage): ReaderState {
        return when {
            // cardEvent comes from the action and replaces whatever the descriptors state held.
            current is HasDescriptors && current.transaction.id == action.transactionId ->
                ShowingReadingCardMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    message = action.message,
                    cardEvent = action.cardEvent
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionFetchSoftwareInfo
    ): ReaderState {
        return when {
            // Software-info requests lead to TransactionDoingSoftReset. They come either straight
            // from ReadingCard or, after a battery fetch, from TransactionBatteryInfo. Both paths
            // carry the action's events.
            current is ReadingCard && current.transaction.id == action.transactionId ->
                TransactionDoingSoftReset(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    events = action.events
                )
            current is TransactionBatteryInfo && current.transaction.id == action.transactionId ->
                TransactionDoingSoftReset(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    events = action.events
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionFetchHardwareInfo
    ): ReaderState {
        return when {
            current is TransactionSoftwareInfo && current.transaction.id == action.transactionId ->
                TransactionFetchingHardwareInfo(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    events = action.events
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionFetchBatteryInfo
    ): ReaderState {
        return when {
            // Battery info is only fetched from ReadingCard. The soft-reset step then accepts the
            // resulting TransactionBatteryInfo.
            current is ReadingCard && current.transaction.id == action.transactionId ->
                TransactionFetchingBatteryInfo(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    events = action.events
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.EmvTransactionStart
    ): ReaderState {
        return when {
            // EMV and swipe starts both require TransactionSoftwareInfo for the same transaction.
            // The command is turned into a request container here, so the state stores the
            // container rather than the command.
            current is TransactionSoftwareInfo && current.transaction.id == action.transactionId ->
                StartingEmvTransaction(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = action.transactionConfig,
                    message = action.message,
                    command = action.command.toRequestContainer(),
                    events = action.events
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.StartSwipeTransaction
    ): ReaderState {
        return when {
            current is TransactionSoftwareInfo && current.transaction.id == action.transactionId ->
                StartingSwipeTransaction(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    config = action.config,
                    command = action.command.toRequestContainer()
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowAuthMessage
    ): ReaderState {
        return when {
            // On the EMV path the transaction config comes from the action. This is the first
            // state after hardware info that holds it.
            current is TransactionHardwareInfo && current.transaction.id == action.transactionId ->
                TransactionShowingAuthorizingMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = action.transactionConfig,
                    events = action.responses,
                    message = action.message
                )
            // The swipe path keeps the config recorded when the swipe started and ignores the
            // action's config. Only the responses and message come from the action.
            current is SwipeTransactionStarted && current.transaction.id == action.transactionId ->
                TransactionShowingAuthorizingMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    events = action.responses,
                    message = action.message
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionInitFail
    ): ReaderState {
        return when {
            // No transaction config exists yet in these early states, so the decline carries null.
            current is HasDescriptors && current.transaction.id == action.transactionId ->
                TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = action.reason
                )
            current is TransactionSoftwareInfo && current.transaction.id == action.transactionId ->
                TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = action.reason
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatch
    ): ReaderState {
        return when {
            // Each batch starts with no results. A batch action for another transaction, or in any
            // other state, is dropped and the current state is returned.
            current is CheckingOnlinePin && current.transaction.id == action.id -> TransactionAuthBatch(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = action.transactionConfig,
                commands = action.commands,
                results = emptyList()
            )
            else -> current
        }
    }

    /**
     * Runs one authorizer command. It applies only to TransactionAuthBatch with a matching id and
     * moves to TransactionAuthBatchWaiting. Commands and results are carried over unchanged, so
     * the batch keeps its place while the reader answers.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand
    ): ReaderState {
        return when {
            current is TransactionAuthBatch && current.transaction.id == action.id -> {
                // The transport send happens inside the reducer, before the waiting state is
                // returned. Running this reducer twice for the same TransactionAuthBatch therefore
                // sends the command twice, so it must be called once per action.
                transport.command(MiuraTransport.Command.Send(action.command.toRequestContainer()))
                TransactionAuthBatchWaiting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    commands = current.commands,
                    results = current.results
                )
            }
            // Commands arriving while disconnecting are ignored
            current is Disconnecting -> current
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.WaitingAbortTimeout
    ): ReaderState {
        // No transaction id is checked. Any TransactionWaitingAbort is declined with the reason it
        // already holds, not one from the action. Every other state is returned unchanged, so a
        // timeout arriving after the abort has finished does nothing.
        return when (current) {
            is TransactionWaitingAbort -> TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                reason = current.reason
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerFailed
    ): ReaderState {
        return when {
            // This matches any TransactionAuthorizerState, so a failure at any authorizer step
            // with a matching id aborts and declines with the action's reason. A failure that does
            // not match is ignored rather than thrown.
            current is TransactionAuthorizerState && current.transaction.id == action.id -> TransactionAbortingDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                reason = action.reason
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatchDone
    ): ReaderState {
        return when {
            // Results gathered during the batch move into validation. isDetachedFromReader starts
            // as false on every path into TransactionValidating shown here.
            current is TransactionAuthBatch && current.transaction.id == action.id ->
                TransactionValidating(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    results = current.results,
                    isDetachedFromReader = false
                )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.CheckOnlinePin
    ): ReaderState {
        return when {
            // The config and command list come from the action. Later online-PIN steps reuse them
            // from the state.
            current is TransactionAuthRequired && current.transaction.id == action.id ->
                CheckingOnlinePin(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = action.transactionConfig,
                    commands = action.commands,
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.RunOnlinePinCommand
    ): ReaderState {
        return when {
            // The first PIN command starts the digit count at 0.
            current is CheckingOnlinePin && current.transaction.id == action.id ->
                WaitingOnlinePinCommand(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    digits = 0,
                    commands = current.commands,
                    events = action.responses,
                    command = action.command.builder().toRequestContainer()
                )
            // Later PIN commands keep the digit count from the last response. In both cases the
            // command is built and wrapped as a request container at reduce time.
            current is OnlinePinResponse && current.transaction.id == action.id ->
                WaitingOnlinePinCommand(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    digits = current.digits,
                    commands = current.commands,
                    events = action.responses,
                    command = action.command.builder().toRequestContainer()
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.OnlinePinDone
    ): ReaderState {
        return when {
            // Validation results come from the PIN responses in the action, not from any earlier
            // batch.
            current is OnlinePinResponse && current.transaction.id == action.id ->
                TransactionValidating(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    results = action.responses,
                    isDetachedFromReader = false
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetValidationFailed
    ): ReaderState {
        return when {
            current is TransactionValidating && current.transaction.id == action.id -> {
                // A detached transaction ends in TransactionFailedDetachedFromReader with no abort
                // step. An attached one goes through TransactionAbortingDeclined, so the reader is
                // aborted before the decline.
                if (current.isDetachedFromReader) {
                    TransactionFailedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.reason
                    )
                } else {
                    TransactionAbortingDeclined(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.reason
                    )
                }
            }
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SkipOnlineAuth
    ): ReaderState {
        return when {
            // This skips the authorizer entirely, going from TransactionSoftwareInfo straight to
            // TransactionValidated. The config and payload come from the action.
            current is TransactionSoftwareInfo && current.transaction.id == action.id ->
                TransactionValidated(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = action.transactionConfig,
                    payload = action.payload,
                    isDetachedFromReader = false
                )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetTransactionValidated
    ): ReaderState {
        return when {
            // The detached flag set during validation carries into the validated state. Later
            // steps can then tell whether the reader is still attached.
            current is TransactionValidating && current.transaction.id == action.id ->
                TransactionValidated(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = action.payload,
                    isDetachedFromReader = current.isDetachedFromReader
                )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionValidationRestart
    ): ReaderState {
        return when {
            current is TransactionValidating && current.transaction.id == action.transaction.id -> {
                // A detached transaction cannot restart and fails with the action's failureReason.
                // An attached one goes back to HasFinalAmount instead.
                if (current.isDetachedFromReader) {
                    TransactionFailedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.failureReason
                    )
                } else {
                    // The restart takes the transaction from the action and clears cardEvent to
                    // null. The card flow therefore starts again from the final-amount step
                    // without any earlier card event.
                    HasFinalAmount(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = action.transaction,
                        cardEvent = null
                    )
                }
            }
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionRequireSignature
    ): ReaderState {
        return when {
            // A signature request arriving in any state other than a matching TransactionValidated
            // goes to throwIfConnected.
            current is TransactionValidated && current.transaction.id == action.id ->
                SignatureCollecting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = action.merchantInfo,
                    payload = action.payload,
                    message = action.message
                )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureCollected
    ): ReaderState {
        return when {
            // A collected signature always yields isDetachedFromReader = false, whatever the
            // validated state held.
            current is SignatureCollecting && current.transaction.id == action.id ->
                SignatureCollected(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = current.merchantInfo,
                    payload = current.payload,
                    signature = action.signature,
                    isDetachedFromReader = false
                )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureFailed
    ): ReaderState {
        return when {
            // This matches any TransactionSignatureCollectorState. The transaction is declined
            // directly, with no abort step, unlike authorizer and validation failures.
            current is TransactionSignatureCollectorState && current.transaction.id == action.id -> TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                reason = action.reason
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.GetCardStatus
    ): ReaderState {
        return when {
            // The card status is only requested after the approved message has been shown for this
            // transaction.
            current is ApprovedMessageShown && current.transaction.id == action.transactionId ->
                WaitingCardStatus(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
                )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowRemoveCardMessage
    ): ReaderState {
        // This reducer never changes state and returns the current one on every path. DisplayText
        // is sent only while a RemoveCardState.CardStatus for this transaction is current. In any
        // other state the message is dropped without sending anything.
        when {
            current is RemoveCardState.CardStatus && current.transaction.id == action.transactionId -> {
                transport.command(MiuraTransport.Command.Send(
                    command = DisplayText(action.message).toMiuraContainer())
                )
            }
        }
        return current
    }

    private fun reduce(
        current: ReaderState,
        action: Action.RemoveCard
    ): ReaderState = when {
        // Removal can be reported either after a card-present check or directly from
        // ApprovedMessageShown. Both paths keep the config and payload. A removal for another
        // transaction, or in any other state, is ignored.
        current is CardPresentStatus && current.transaction.id == action.transactionId ->
            CardIsRemoved(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        current is ApprovedMessageShown && current.transaction.id == action.transactionId ->
            CardIsRemoved(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        else ->
            current
    }
}
