package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod

class DatecsReaderV1 : DatecsReader {
    private val state: com.zalsavel.android.commons.state.State<ReaderState>

    /**
     * Extends AssertionError, an Error rather than an Exception, so handlers that catch only
     * Exception let it through.
     */
    private class UnexpectedCommandError(
        current: ReaderState,
        response: CroneCommand
    ) : AssertionError("Command $response is not expected in state $current")

    private fun ReaderState.onOnlineAuthRequired(
        response: CroneCommand
    ): ReaderState {
        return when {
            // The validity and status check comes before any state dispatch, so a bad or failed
            // response disconnects from every state, even those that would otherwise throw.
            !response.isValid() || response.status != 0 -> State.Disconnecting
            // Each pre-confirmation state is confirmed with the payment method from the response
            // and its raw data as a single-element list.
            this is State.TransactionInitialized -> State.TransactionConfirmedByReader(
                info,
                stats,
                configuration,
                transaction,
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            this is State.TransactionMessageFromReader -> State.TransactionConfirmedByReader(
                info,
                stats,
                configuration,
                transaction,
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            this is State.PinEntrance -> State.TransactionConfirmedByReader(
                info,
                stats,
                configuration,
                transaction,
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            this is State.PinEntranceCanceledByReader -> State.TransactionConfirmedByReader(
                info,
                stats,
                configuration,
                transaction,
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            // An auth request arriving during cancellation does not resume the transaction.
            this is State.TransactionCanceling -> this
            else -> throw UnexpectedCommandError(this, response)
        }
    }

    /**
     * The response is appended to events and the batch switches to standby; results are not
     * changed.
     */
    private fun State.TransactionAuthBatch.onOnlineAuthResponse(
        command: CroneCommand,
        response: CroneCommand
    ): ReaderState {
        return State.TransactionAuthBatchStandby(
            info,
            stats,
            configuration,
            transaction,
            transactionConfig,
            commands,
            results,
            events + response
        )
    }

    private fun State.TransactionAuthBatchStandby.onOnlineAuthResponse(
        command: CroneCommand,
        response: CroneCommand
    ): ReaderState {
        return State.TransactionAuthBatchStandby(
            info,
            stats,
            configuration,
            transaction,
            transactionConfig,
            commands,
            results,
            events + response
        )
    }

    /**
     * Any other response, or a null command, is kept as an unsolicited event, and the pending
     * command stays this.command so a later matching reply still completes it.
     */
    private fun State.TransactionAuthBatchWaiting.onOnlineAuthResponse(
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        return when {
            // Only a response whose sequence matches the pending command counts as its result; its
            // raw data is appended to results and the batch resumes with the next step.
            command != null && command.sequence == response.sequence -> State.TransactionAuthBatch(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                commands,
                results + response.rawData(),
                events
            )
            else -> State.TransactionAuthBatchWaiting(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                commands,
                results,
                events + response,
                this.command
            )
        }
    }

    private fun ReaderState.onTransactionCompleted(
        response: CroneCommand
    ): ReaderState {
        return when {
            // Completion before any PIN was entered means the reader ended the transaction itself;
            // the transaction is marked canceled and the payment method falls back to Chip when
            // the response gives none.
            this is State.TransactionInitialized -> State.TransactionCanceledByReader(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                context
            )
            this is State.TransactionMessageFromReader -> State.TransactionCanceledByReader(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                context
            )
            // After PIN entry no Chip fallback is passed to toPaymentMethod.
            this is State.PinEntrance -> State.TransactionCanceledByReader(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            this is State.PinEntranceCanceledByReader -> State.TransactionCanceledByReader(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                context
            )
            // Completion after online PIN moves on to validation with the response's raw data as
            // the only result.
            this is State.OnlinePinEntrance -> State.TransactionValidating(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                listOf(response.rawData()),
                canceledOnlinePin = false
            )
            // The transaction is marked canceled here, but canceledOnlinePin is still passed as
            // false.
            this is State.OnlinePinEntranceCanceledByReader -> State.TransactionValidating(
                info,
                stats,
                configuration,
                transaction.markCanceled(),
                transactionConfig,
                listOf(response.rawData()),
                canceledOnlinePin = false
            )
            this is State.TransactionAuthBatchDone -> State.TransactionValidating(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                listOf(response.rawData()),
                canceledOnlinePin = false
            )
            // Cancellation continues; the response is kept as lastResponse for later handling.
            this is State.TransactionCanceling -> State.TransactionCanceling(
                info,
                stats,
                configuration,
                transaction,
                reason,
                showFailureMessage,
                lastResponse = response
            )
            // A transaction already canceled locally is reported as declined with null in that
            // argument.
            this is State.TransactionCanceled -> State.TransactionDeclined(
                info,
                stats,
                configuration,
                transaction,
                null,
                reason,
                showFailureMessage
            )
            // Repeated completion notices while validating or validated leave the state unchanged.
            this is State.TransactionValidating -> this
            this is State.TransactionValidated -> this
            // With a non-zero status the authorization is canceled and the transaction marked
            // canceled; a successful completion here has no transition and throws.
            this is State.TransactionAuthRequired -> when {
                response.status != 0 -> State.TransactionAuthCanceled(
                    info,
                    stats,
                    configuration,
                    transaction.markCanceled(),
                    transactionConfig,
                    response
                )
                else -> throw UnexpectedCommandError(this, response)
            }
            else -> throw UnexpectedCommandError(this, response)
        }
    }

    private fun ReaderState.onOnlinePinCompleted(
        response: CroneCommand
    ): ReaderState {
        return when {
            this is State.OnlinePinEntrance -> State.TransactionAuthRequired(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                listOf(response.rawData())
            )
            // The trailing true records that the reader canceled online PIN entry.
            this is State.OnlinePinEntranceCanceledByReader -> State.TransactionAuthRequired(
                info,
                stats,
                configuration,
                transaction,
                transactionConfig,
                listOf(response.rawData()),
                true
            )
            // Late PIN completion after validation has begun is ignored.
            this is State.TransactionValidating -> this
            this is State.TransactionValidated -> this
            else -> throw UnexpectedCommandError(this, response)
        }
    }

    private fun ReaderState.onCardStatus(
        response: CroneCommand
    ): ReaderState {
        return when {
            // Checked before the state branches because they read response[0]; a payload that is
            // not exactly one byte, or a non-zero status, disconnects instead of indexing.
            response.status != 0 || response.size != 1 -> State.Disconnecting
            this is State.WaitingCardStatus -> State.CardPresentStatus(
                info,
                stats.copy(
                    cardPresenceState = when (response[0].toInt()) {
                        // Only byte value 1 means inserted; 0 and every other value are treated as
                        // no card.
                        1 -> CardPresenceState.CardInserted
                        else -> CardPresenceState.NotPresented
                    }
                ),
                configuration,
                transaction,
                transactionConfig,
                payload
            )
            // Answers a standalone presence query and returns to Configured with the updated
            // stats.
            this is State.FetchingCardPresenceStats -> State.Configured(
                info,
                stats.copy(
                    cardPresenceState = when (response[0].toInt()) {
                        1 -> CardPresenceState.CardInserted
                        else -> CardPresenceState.NotPresented
                    }
                ),
                configuration
            )
            // The card state read at transaction start is stored before initialization continues
            // with the same command and scheduled failure.
            this is State.TransactionFetchingCardState -> State.TransactionInitializing(
                info,
                stats.copy(
                    cardPresenceState = when (response[0].toInt()) {
                        1 -> CardPresenceState.CardInserted
                        else -> CardPresenceState.NotPresented
                    }
                ),
                configuration,
                transaction,
                descriptors,
                context,
                command,
                scheduledFailure
            )
            // Status replies arriving while disconnecting are dropped.
            this is State.Disconnecting -> this
            else -> throw UnexpectedCommandError(this, response)
        }
    }

    /**
     * Only idle and early-transaction states record the new presence; any other state is returned
     * unchanged.
     */
    private fun ReaderState.onCardPresented(cardPresenceState: CardPresenceState): ReaderState {
        val newState = when (this) {
            is State.Ready -> State.Ready(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration
            )
            is State.WaitingForAmount -> State.WaitingForAmount(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration
            )
            is State.TransactionInitializing -> State.TransactionInitializing(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration,
                transaction,
                descriptors,
                context,
                command,
                scheduledFailure
            )
            is State.TransactionInitialized -> State.TransactionInitialized(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration,
                transaction,
                descriptors,
                context
            )
            is State.TransactionMessageFromReader -> State.TransactionMessageFromReader(
                info,
                stats.copy(cardPresenceState = cardPresenceState),
                configuration,
                transaction,
                message,
                descriptors,
                context
            )
            else -> this
        }

        return newState
    }

    private fun ReaderState.onCaptureGratuity(response: CroneCommand): ReaderState {
        val newState = when (this) {
            is State.WaitingForGratuity -> {
                // Reader status codes: 0 ok, 9 timeout, 18 canceled, anything else an error
                val (status, amount) = response.status.let {
                    when (it) {
                        0 -> GratuityManager.GratuityStatus.Ok to response.toGratuityAmount()
                        // Non-Ok outcomes always report an amount of 0.
                        9 -> GratuityManager.GratuityStatus.Timeout to 0L
                        18 -> GratuityManager.GratuityStatus.Canceled to 0L
                        else -> GratuityManager.GratuityStatus.GeneralError to 0L
                    }
                }

                // The response status is mapped to a gratuity outcome; the amount is read from the
                // response only when the status is 0.
                State.GratuityProvided(info, stats, configuration, transaction, requestType, amount, status)
            }
            is State.CancelingGratuityRequest ->
                State.TransactionDeclined(info, stats, configuration, transaction, null, reason)
            else -> this
        }

        return newState
    }

    /**
     * The response is not read; the listed states record NotPresented and all others are returned
     * unchanged.
     */
    private fun ReaderState.onCardRemoved(response: CroneCommand): ReaderState {
        return when (this) {
            is State.CardPresentStatus -> State.CardPresentStatus(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                transactionConfig,
                payload
            )
            is State.Ready -> State.Ready(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration
            )
            is State.WaitingForAmount -> State.WaitingForAmount(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration
            )
            is State.TransactionInitializing -> State.TransactionInitializing(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                descriptors,
                context,
                command,
                scheduledFailure
            )
            is State.ShowingRemoveCardMessage -> State.ShowingRemoveCardMessage(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                transactionConfig,
                payload,
                command
            )
            is State.RemoveCardMessageShown -> State.RemoveCardMessageShown(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                transactionConfig,
                payload
            )
            is State.TransactionMessageFromReader -> State.TransactionMessageFromReader(
                info,
                stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration,
                transaction,
                message,
                descriptors,
                context
            )
            else -> this
        }
    }

}
