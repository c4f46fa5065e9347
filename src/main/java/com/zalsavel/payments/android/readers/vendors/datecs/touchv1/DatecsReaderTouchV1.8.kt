package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toExtAppsList
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod

/**
 * Turns each reader response into the next ReaderState from the current one. The handlers only
 * build states and never write to `state`. A response that arrives in a state with no branch
 * throws UnexpectedCommandError rather than being ignored.
 */
class DatecsReaderTouchV1(private val state: MutableState<ReaderState>) : DatecsReader {

    // Raised when a reader response arrives in a state that cannot handle it
    private class UnexpectedCommandError(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")

    private fun onOnlineAuthRequired(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            /**
             * A non-zero status abandons the reader link, whatever the current state. This handler
             * checks status only, not isValid.
             */
            response.status != 0 -> {
                Disconnecting
            }

            /**
             * Every pre-confirmation state maps to the same confirmed state. The raw response is
             * carried as a single-element list.
             */
            current is TransactionInitialized -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is TransactionMessageFromReader -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is PinEntrance -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is PinEntranceCanceledByReader -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is PaymentAppSelected -> TransactionConfirmedByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            /**
             * The response is dropped so that an ongoing cancellation is not overridden by a late
             * authorisation request.
             */
            current is TransactionCanceling -> current

            else -> throw UnexpectedCommandError(current, response)
        }

    private fun onSelectPaymentApp(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            // An invalid or failed app list leads to Disconnecting rather than an empty selection.
            !response.isValid || response.status != 0 -> {
                Disconnecting
            }

            current is TransactionInitialized -> SelectPaymentApp(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                response.toExtAppsList(),
                current.descriptors,
                current.context
            )

            else -> throw UnexpectedCommandError(current, response)
        }

    private fun onPaymentAppSelected(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            !response.isValid || response.status != 0 -> {
                Disconnecting
            }

            // Accepted only while a selection is in progress. A confirmation in any other state
            // throws.
            current is SelectingPaymentApp -> PaymentAppSelected(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.descriptors,
                current.context
            )

            else -> throw UnexpectedCommandError(current, response)
        }

    /**
     * While a batch is running and no command is pending, responses are only queued into events,
     * and the state parks in Standby.
     */
    private fun onOnlineAuthResponse(
        current: TransactionAuthBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        TransactionAuthBatchStandby(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.commands,
            current.results,
            current.events + response
        )

    private fun onOnlineAuthResponse(
        current: TransactionAuthBatchStandby,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        TransactionAuthBatchStandby(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.commands,
            current.results,
            current.events + response
        )

    private fun onOnlineAuthResponse(
        current: TransactionAuthBatchWaiting,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when {
            // Only the response whose sequence matches the pending command counts as that
            // command's result. Any other response is queued in events and waiting continues. With
            // a null command, `command?.sequence` is null, so it matches only a response whose
            // sequence is also null.
            command?.sequence == response.sequence -> TransactionAuthBatch(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.commands,
                current.results + response.rawData(),
                current.events
            )

            else -> TransactionAuthBatchWaiting(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.commands,
                current.results,
                current.events + response,
                current.command
            )
        }

    private fun onTransactionCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            // Completion before any PIN step means the reader ended the transaction itself. The
            // payment method falls back to Chip, while the PIN branches below pass no fallback.
            current is TransactionInitialized -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is TransactionMessageFromReader -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is SelectPaymentApp -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is SelectingPaymentApp -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is PaymentAppSelected -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )

            current is PinEntrance -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            current is PinEntranceCanceledByReader -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )

            // Unlike the branch for OnlinePinEntranceCanceledByReader, the transaction is not
            // marked canceled here before validation.
            current is OnlinePinEntrance -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )

            current is OnlinePinEntranceCanceledByReader -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )

            current is TransactionAuthBatchDone -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )

            // Cancellation is already under way, so the completion is stored on the canceling
            // state while its reason and failure-message flag are kept.
            current is TransactionCanceling -> {
                TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason,
                    current.showFailureMessage,
                    response
                )
            }

            // The completion arriving after cancellation finishes the flow as a decline. The null
            // argument is passed in place of any reader response data.
            current is TransactionCanceled -> {
                TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.reason,
                    current.showFailureMessage
                )
            }

            // Validation has already started, so a repeated completion leaves the state unchanged
            // instead of throwing.
            current is TransactionValidating || current is TransactionValidated -> current

            // During online authorisation, a completion with status 0 is rejected. Only a non-zero
            // status is taken as the reader aborting, which yields TransactionAuthCanceled and
            // keeps the response for later handling.
            current is TransactionAuthRequired -> {
                if (response.status == 0) {
                    throw UnexpectedCommandError(current, response)
                }

                TransactionAuthCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.transactionConfig,
                    response
                )
            }

            else -> throw UnexpectedCommandError(current, response)
        }

    private fun onOnlinePinCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            current is OnlinePinEntrance -> TransactionAuthRequired(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData())
            )

            // The extra `true` is the only difference from the OnlinePinEntrance branch and
            // records that the reader canceled the online PIN.
            current is OnlinePinEntranceCanceledByReader -> TransactionAuthRequired(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                true
            )

            current is TransactionValidating || current is TransactionValidated -> current

            else -> throw UnexpectedCommandError(current, response)
        }

    private fun onCardStatus(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            // The card status payload must be exactly one byte. Any other size or a non-zero
            // status disconnects.
            response.status != 0 || response.size != 1 -> {
                Disconnecting
            }

            else -> {
                // Only the value 1 means a card is inserted. Every other byte value is treated as
                // not presented.
                val status =
                    if (response[0].toInt() == 1) CardPresenceState.CardInserted else CardPresenceState.NotPresented
                // Which state follows depends on who asked for the status: a pending card check,
                // the stats fetch during configuration, or transaction setup. Disconnecting
                // ignores a late answer.
                when (current) {
                    is WaitingCardStatus -> CardPresentStatus(
                        current.info,
                        current.stats.copy(status),
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                    )

                    is FetchingCardPresenceStats -> Configured(
                        current.info,
                        current.stats.copy(status),
                        current.configuration
                    )

                    is TransactionFetchingCardState -> TransactionInitializing(
                        current.info,
                        current.stats.copy(status),
                        current.configuration,
                        current.transaction,
                        current.descriptors,
                        current.context,
                        current.command,
                        current.scheduledFailure
                    )

                    is Disconnecting -> current

                    else -> throw UnexpectedCommandError(current, response)
                }
            }
        }

    /**
     * Presence changes update stats only in idle and early transaction states. Every other state
     * is returned unchanged, so this handler never throws.
     */
    private fun onCardPresented(current: ReaderState, state: CardPresenceState): ReaderState =
        when (current) {
            is Ready -> Ready(
                current.info,
                current.stats.copy(state),
                current.configuration
            )

            is WaitingForAmount -> WaitingForAmount(
                current.info,
                current.stats.copy(state),
                current.configuration,
            )

            is TransactionInitializing -> TransactionInitializing(
                current.info,
                current.stats.copy(state),
                current.configuration,
                current.transaction,
                current.descriptors,
                current.context,
                current.command,
                current.scheduledFailure
            )

            is TransactionInitialized -> TransactionInitialized(
                current.info,
                current.stats.copy(state),
                current.configuration,
                current.transaction,
                current.descriptors,
                current.context
            )

            is TransactionMessageFromReader -> TransactionMessageFromReader(
                current.info,
                current.stats.copy(state),
                current.configuration,
                current.transaction,
                current.message,
                current.descriptors,
                current.context
            )

            else -> current
        }

}
