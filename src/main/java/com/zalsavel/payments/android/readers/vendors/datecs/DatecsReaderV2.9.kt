package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod

/**
 * This class represents Datecs card reader.
 */
class DatecsReaderV2 : DatecsReader {
    /** state holder */
    private val state: com.zalsavel.android.commons.state.State<ReaderState> =
        com.zalsavel.android.commons.state.State<ReaderState>(DatecsReader.State.Uninitialized)

    /**
     * Handles the reader's request for online authorization. A nonzero status is checked before
     * the current state, so any failed request, even during TransactionCanceling, leads to
     * Disconnecting.
     */
    private fun ReaderState.onOnlineAuthRequired(response: CroneCommand): ReaderState = when {
        response.status != 0 -> DatecsReader.State.Disconnecting
        this is DatecsReader.State.TransactionInitialized -> {
            // The four confirmable states all build the same TransactionConfirmedByReader, with
            // this response's raw data as the only result.
            DatecsReader.State.TransactionConfirmedByReader(info, stats, configuration, transaction, descriptors,
                paymentMethod = response.toPaymentMethod(), result = listOf(response.rawData()), context = context
            )
        }
        this is DatecsReader.State.TransactionMessageFromReader -> {
            DatecsReader.State.TransactionConfirmedByReader(info, stats, configuration, transaction, descriptors,
                paymentMethod = response.toPaymentMethod(), result = listOf(response.rawData()), context = context
            )
        }
        this is DatecsReader.State.PinEntrance -> {
            DatecsReader.State.TransactionConfirmedByReader(info, stats, configuration, transaction, descriptors,
                paymentMethod = response.toPaymentMethod(), result = listOf(response.rawData()), context = context
            )
        }
        this is DatecsReader.State.PinEntranceCanceledByReader -> {
            DatecsReader.State.TransactionConfirmedByReader(info, stats, configuration, transaction, descriptors,
                paymentMethod = response.toPaymentMethod(), result = listOf(response.rawData()), context = context
            )
        }
        // A successful request that arrives while canceling is ignored, so the cancel can finish.
        this is DatecsReader.State.TransactionCanceling -> this
        else -> throw UnexpectedCommandError(this, response)
    }

    /** @see DatecsReader.State.TransactionAuthBatch */
    private fun DatecsReader.State.TransactionAuthBatch.onOnlineAuthResponse(command: CroneCommand?, response: CroneCommand): ReaderState =
        DatecsReader.State.TransactionAuthBatchStandby(info, stats, configuration, transaction, transactionConfig, commands, results,
            events + response)

    /** @see DatecsReader.State.TransactionAuthBatchStandby */
    private fun DatecsReader.State.TransactionAuthBatchStandby.onOnlineAuthResponse(command: CroneCommand?, response: CroneCommand): ReaderState =
        DatecsReader.State.TransactionAuthBatchStandby(info, stats, configuration, transaction, transactionConfig, commands, results,
            events + response)

    /** @see DatecsReader.State.TransactionAuthBatchWaiting */
    private fun DatecsReader.State.TransactionAuthBatchWaiting.onOnlineAuthResponse(
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // Only the response whose sequence matches the pending command ends the wait, and its raw
        // data is appended to results. Any other response is kept in events instead.
        return if (command?.sequence == response.sequence) {
            DatecsReader.State.TransactionAuthBatch(
                info, stats, configuration, transaction, transactionConfig,
                commands, results = results + response.rawData(), events
            )
        } else {
            // The same pending command is kept so that a later response can still be matched
            // against it.
            DatecsReader.State.TransactionAuthBatchWaiting(
                info, stats, configuration, transaction, transactionConfig, commands, results,
                events = events + response, command = this.command
            )
        }
    }

    /**
     * A completion before the reader confirmed the transaction means it ended without online
     * authorization. The first four states therefore mark the transaction canceled.
     */
    private fun ReaderState.onTransactionCompleted(response: CroneCommand): ReaderState = when (this) {
        is DatecsReader.State.TransactionInitialized -> {
            val canceled = transaction.markCanceled()
            // These two states pass PaymentMethod.Chip to toPaymentMethod, while the PIN states
            // below call it without an argument.
            DatecsReader.State.TransactionCanceledByReader(info, stats, configuration, canceled, descriptors,
                paymentMethod = response.toPaymentMethod(PaymentMethod.Chip), result = listOf(response.rawData()),
                context = context
            )
        }
        is DatecsReader.State.TransactionMessageFromReader -> {
            val canceled = transaction.markCanceled()
            DatecsReader.State.TransactionCanceledByReader(info, stats, configuration, canceled, descriptors,
                paymentMethod = response.toPaymentMethod(PaymentMethod.Chip), result = listOf(response.rawData()),
                context = context
            )
        }
        is DatecsReader.State.PinEntrance -> {
            val canceled = transaction.markCanceled()
            DatecsReader.State.TransactionCanceledByReader(info, stats, configuration, canceled, descriptors,
                paymentMethod = response.toPaymentMethod(), result = listOf(response.rawData()), context = context
            )
        }
        is DatecsReader.State.PinEntranceCanceledByReader -> {
            val canceled = transaction.markCanceled()
            DatecsReader.State.TransactionCanceledByReader(info, stats, configuration, canceled, descriptors,
                paymentMethod = response.toPaymentMethod(), result = listOf(response.rawData()), context = context
            )
        }
        is DatecsReader.State.OnlinePinEntrance -> {
            // Online PIN finished: the transaction is validated with the amount kept as is and
            // this response as the only result.
            DatecsReader.State.TransactionValidating(info, stats, configuration, transaction, transactionConfig,
                overrideAmount = false, results = listOf(response.rawData())
            )
        }
        is DatecsReader.State.OnlinePinEntranceCanceledByReader -> {
            // The arguments are positional here: results come first, then false for
            // overrideAmount. The transaction is marked canceled but still goes through
            // validation.
            DatecsReader.State.TransactionValidating(
                info, stats, configuration, transaction.markCanceled(), transactionConfig,
                listOf(response.rawData()), false
            )
        }
        is DatecsReader.State.TransactionAuthRequired ->
            when (response.status) {
                // While authorization is required, a successful completion is treated as a
                // protocol error. Only a nonzero status cancels, and the full response is kept.
                0 -> throw UnexpectedCommandError(
                    current = this@onTransactionCompleted,
                    response = response
                )
                else -> {
                    DatecsReader.State.TransactionAuthCanceled(
                        info, stats, configuration, transaction.markCanceled(),
                        transactionConfig, response
                    )
                }
            }
        is DatecsReader.State.TransactionAuthBatchDone -> {
            // A finished auth batch leads to validation the same way as online PIN entry.
            DatecsReader.State.TransactionValidating(info, stats, configuration, transaction, transactionConfig,
                overrideAmount = false, results = listOf(response.rawData())
            )
        }
        is DatecsReader.State.TransactionValidated,
        is DatecsReader.State.TransactionValidating -> this
        is DatecsReader.State.TransactionCanceling -> DatecsReader.State.TransactionCanceling(
            info, stats, configuration, transaction, reason, showFailureMessage, response
        )
        is DatecsReader.State.TransactionCanceled -> DatecsReader.State.TransactionDeclined(
            info, stats, configuration, transaction, paymentMethod = null,
            reason = reason, showFailureMessage = showFailureMessage
        )
        else -> throw UnexpectedCommandError(current = this, response = response)
    }

    /**
     * @see DatecsReader.State.OnlinePinEntrance
     * @see DatecsReader.State.OnlinePinEntranceCanceledByReader
     * @see DatecsReader.State.TransactionValidating
     * @see DatecsReader.State.TransactionValidated
     */
    private fun ReaderState.onOnlinePinCompleted(response: CroneCommand): ReaderState = when (this) {
        is DatecsReader.State.OnlinePinEntrance -> {
            // Online PIN completion moves to authorization with this response as the only result.
            DatecsReader.State.TransactionAuthRequired(info, stats, configuration, transaction, transactionConfig,
                results = listOf(response.rawData())
            )
        }
        is DatecsReader.State.OnlinePinEntranceCanceledByReader -> {
            // PIN canceled on the reader still continues to authorization, with pinBypassed set to
            // true.
            DatecsReader.State.TransactionAuthRequired(info, stats, configuration, transaction, transactionConfig,
                results = listOf(response.rawData()), pinBypassed = true
            )
        }
        is DatecsReader.State.TransactionValidating,
        is DatecsReader.State.TransactionValidated -> this
        else -> throw UnexpectedCommandError(current = this, response = response)
    }

    /**
     * @see DatecsReader.State.WaitingCardStatus
     * @see DatecsReader.State.TransactionFetchingCardState
     * @see DatecsReader.State.FetchingCardPresenceStats
     * @see DatecsReader.State.TransactionInitializing
     * @see DatecsReader.State.CardPresentStatus
     * @see DatecsReader.State.Disconnecting
     */
    private fun ReaderState.onCardStatus(response: CroneCommand): ReaderState = when {
        (response.status != 0) || (response.size != 1) -> DatecsReader.State.Disconnecting
        else -> {
            // The response must be a single byte with status 0; otherwise the reader disconnects.
            // A byte of 1 means the card is inserted, and any other value means it is not present.
            val cardState = when (response[0]) {
                1.toByte() -> CardPresenceState.CardInserted
                else -> CardPresenceState.NotPresented
            }
            // Every state that accepts a card status stores the result in stats.cardState.
            when (this) {
                is DatecsReader.State.WaitingCardStatus -> {
                    DatecsReader.State.CardPresentStatus(
                        info, stats.copy(cardState = cardState),
                        configuration, transaction, transactionConfig, payload
                    )
                }
                is DatecsReader.State.TransactionFetchingCardState -> {
                    DatecsReader.State.TransactionInitializing(
                        info, stats.copy(cardState = cardState),
                        configuration, transaction, descriptors, context, command, scheduledFailure
                    )
                }
                is DatecsReader.State.FetchingCardPresenceStats -> {
                    // A card-presence check outside a transaction returns to Configured.
                    DatecsReader.State.Configured(info, stats.copy(cardState = cardState), configuration)
                }
                is DatecsReader.State.Disconnecting -> this
                else -> throw UnexpectedCommandError(current = this, response = response)
            }
        }
    }

    /**
     * Only the card state in stats changes here; the state itself stays the same. States not
     * listed are returned unchanged.
     */
    private fun ReaderState.onCardPresented(cardState: CardPresenceState): ReaderState = when (this) {
        is DatecsReader.State.Ready -> {
            DatecsReader.State.Ready(info, stats.copy(cardState = cardState), configuration)
        }
        is DatecsReader.State.WaitingForAmount -> {
            DatecsReader.State.WaitingForAmount(info, stats.copy(cardState = cardState), configuration)
        }
        is DatecsReader.State.TransactionInitializing -> {
            DatecsReader.State.TransactionInitializing(
                info, stats.copy(cardState = cardState),
                configuration, transaction, descriptors, context, command, scheduledFailure
            )
        }
        is DatecsReader.State.TransactionInitialized -> {
            DatecsReader.State.TransactionInitialized(
                info, stats.copy(cardState = cardState),
                configuration, transaction, descriptors, context
            )
        }
        is DatecsReader.State.TransactionMessageFromReader -> {
            DatecsReader.State.TransactionMessageFromReader(
                info, stats.copy(cardState = cardState),
                configuration, transaction, message, descriptors, context
            )
        }
        else -> this
    }

    /**
     * TransactionInitialized is not listed here, unlike in onCardPresented, so a removal leaves
     * its stats unchanged.
     */
    private fun ReaderState.onCardRemoved(response: CroneCommand): ReaderState = when (this) {
        is DatecsReader.State.CardPresentStatus -> {
            DatecsReader.State.CardPresentStatus(
                info, stats.copy(cardState = CardPresenceState.NotPresented),
                configuration, transaction, transactionConfig, payload
            )
        }
        is DatecsReader.State.Ready -> {
            DatecsReader.State.Ready(
                info, stats.copy(cardState = CardPresenceState.NotPresented),
                configuration
            )
        }
        is DatecsReader.State.WaitingForAmount -> {
            DatecsReader.State.WaitingForAmount(
                info, stats.copy(cardState = CardPresenceState.NotPresented),
                configuration
            )
        }
        is DatecsReader.State.TransactionInitializing -> {
            DatecsReader.State.TransactionInitializing(
                info, stats.copy(cardState = CardPresenceState.NotPresented),
                configuration, transaction, descriptors, context, command, scheduledFailure
            )
        }
        is DatecsReader.State.ShowingRemoveCardMessage -> {
            DatecsReader.State.ShowingRemoveCardMessage(
                info, stats.copy(cardState = CardPresenceState.NotPresented),
                configuration, transaction, transactionConfig, payload, command
            )
        }
        is DatecsReader.State.RemoveCardMessageShown -> {
            DatecsReader.State.RemoveCardMessageShown(
                info, stats.copy(cardState = CardPresenceState.NotPresented),
                configuration, transaction, transactionConfig, payload
            )
        }
        is DatecsReader.State.TransactionMessageFromReader -> {
            DatecsReader.State.TransactionMessageFromReader(
                info, stats.copy(cardState = CardPresenceState.NotPresented),
                configuration, transaction, message, descriptors, context
            )
        }
        else -> this
    }

    /**
     * @see DatecsReader.State.WaitingForGratuity
     * @see DatecsReader.State.GratuityProvided
     * @see DatecsReader.State.CancelingGratuityRequest
     * @see DatecsReader.State.TransactionDeclined
     */
    private fun ReaderState.onCaptureGratuity(response: CroneCommand): ReaderState = when (this) {
        is DatecsReader.State.WaitingForGratuity -> {
            // The amount is read from the response only when status is 0; otherwise it is 0.
            DatecsReader.State.GratuityProvided(
                info, stats, configuration, transaction, requestType,
                amount = if (response.status == 0) {
                    response.toGratuityAmount()
                } else 0L,
                status = when (response.status) {
                    // Status codes map to gratuity results: 0 is Ok, 9 is Timeout, 18 is Canceled,
                    // and any other code is GeneralError.
                    0 -> GratuityManager.GratuityStatus.Ok
                    9 -> GratuityManager.GratuityStatus.Timeout
                    18 -> GratuityManager.GratuityStatus.Canceled
                    else -> GratuityManager.GratuityStatus.GeneralError
                }
            )
        }
        is DatecsReader.State.CancelingGratuityRequest -> {
            // Any response while a gratuity request is being canceled ends the transaction as
            // declined with no payment method, whatever its status.
            DatecsReader.State.TransactionDeclined(
                info, stats, configuration, transaction, paymentMethod = null,
                reason = reason
            )
        }
        else -> this
    }

    /**
     * This extends AssertionError, which is an Error, so a catch of Exception does not stop it.
     */
    private class UnexpectedCommandError(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")


}
