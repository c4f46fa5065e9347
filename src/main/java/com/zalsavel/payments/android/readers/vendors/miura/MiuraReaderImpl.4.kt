package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.miura.command.toRequestContainer

// Private reducers that turn each incoming Action into the next ReaderState.
internal class MiuraReaderImpl : MiuraReader {

    /**
     * From Configured there is no card event to carry over, so null is passed. From
     * WaitingForAmount the card event is kept.
     */
    private fun reduce(current: ReaderState, action: Action.SetReady): ReaderState {
        return when (current) {
            is State.Configured -> {
                State.SwitchingToReady(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.message,
                        null)
            }
            is State.WaitingForAmount -> {
                State.SwitchingToReady(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.message,
                        current.cardEvent)
            }
            is State.SwitchingToReady,
            is State.SwitchingToWaitingForAmount -> {
                // An ongoing switch, in either direction, is left as it is. A SetReady during a
                // switch to waiting for amount is dropped, not redirected.
                current
            }

            else -> throwIfConnected(current, action)
        }
    }

    /**
     * The same shape as SetReady with the roles swapped. Only Ready carries a card event over.
     */
    private fun reduce(current: ReaderState, action: Action.SetWaitingForAmount): ReaderState {
        return when (current) {
            is State.Configured -> {
                State.SwitchingToWaitingForAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.message,
                        null)
            }
            is State.Ready -> {
                State.SwitchingToWaitingForAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.message,
                        current.cardEvent)
            }
            is State.SwitchingToReady,
            is State.SwitchingToWaitingForAmount -> {
                current
            }
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * A transaction can start only from Ready or WaitingForAmount. The card event seen before the
     * start moves into TransactionStarted.
     */
    private fun reduce(current: ReaderState, action: Action.StartTransaction): ReaderState {
        return when (current) {
            is State.Ready -> State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction,
                    current.cardEvent
            )
            is State.WaitingForAmount -> State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction,
                    current.cardEvent
            )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.CancelTransaction): ReaderState {
        // Cancel is the one action here that never reaches throwIfConnected. Outside a transaction
        // state it is dropped and the current state is returned unchanged.
        if (current !is TransactionReaderStates)
            return current

        // A cancel for another transaction id is ignored as well, so a late cancel cannot end the
        // transaction that followed it.
        if (current.transaction.id != action.transactionId)
            return current

        return when (current) {
            is State.TransactionStarted -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.WaitingForInstallment -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.ShowingWaitingForInstallmentMessage -> State.ShowingWaitingForInstallmentMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.options,
                    current.message,
                    current.cardEvent,
                    action.reason)
            is State.HasFinalAmount -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.SendingRequestCardCommand -> State.TransactionStopping(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason)
            is State.TransactionWaitingForCard -> {
                // Readers with contactless capability go through TransactionCanceling with a
                // TransactionStopping inside, so the reader is told to stop before the state
                // settles. Readers without it are declined at once with no further step.
                if (current.info.capabilities.hasContactless)
                    State.TransactionCanceling(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            State.TransactionStopping(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    current.transaction,
                                    action.reason))
                else
                    State.TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            null,
                            action.reason)
            }

            is State.CtlsPinEntrance -> State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    State.TransactionStopping(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            action.reason))
            is State.DescriptorsFetchingFailed -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.DescriptorsFetchingFailedStatsUpdate -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.TransactionCardPresented -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.HasDescriptors -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.ShowingReadingCardMessage -> State.TransactionStopping(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason)
            is State.ReadingCard -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.TransactionDoingSoftReset -> State.TransactionStopping(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason
            )
            is State.TransactionSoftwareInfo -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
            )
            is State.TransactionFetchingHardwareInfo -> State.TransactionStopping(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason
            )
            is State.TransactionHardwareInfo -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
            )
            is State.TransactionFetchingBatteryInfo -> State.TransactionStopping(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.reason)
            is State.TransactionBatteryInfo -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)

            is State.PinEntrance -> State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current
            )
            is State.WaitingOnlinePinCommand -> State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current
            )
            is State.SignatureCollecting -> State.SignatureCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.merchantInfo,
                    current.payload
            )
            else -> current
        }
    }

    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState {
        // Approval is accepted only from TransactionValidated or SignatureCollected with a
        // matching id. Any other state or id leaves the state unchanged instead of throwing. The
        // payload comes from the action, and transactionConfig and isDetachedFromReader are
        // carried over.
        if (current is State.TransactionValidated && current.transaction.id == action.id) {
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
        if (current is State.SignatureCollected && current.transaction.id == action.id) {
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
        return current
    }

    private fun reduce(current: ReaderState, action: Action.RequestCard): ReaderState {
        // The id check applies only to transaction states. A non-transaction state skips it and is
        // handled by the else branch below.
        if (current is TransactionReaderStates && current.transaction.id != action.transactionId)
            return throwIfConnected(current, action)

        return when (current) {
            is State.TransactionDeclined -> current
            is State.HasFinalAmount -> {
                // A card already seen by the reader skips the request card command and goes
                // straight to TransactionCardPresented. A missing card event becomes an empty byte
                // array, so the next state never holds null.
                if (current.stats.cardPresenceState.isCardPresented)
                    State.TransactionCardPresented(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.cardEvent ?: ByteArray(0))
                else
                    State.SendingRequestCardCommand(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            action.command.toRequestContainer(),
                            action.noResponse,
                            null)
            }
            is State.DescriptorsFetchingFailures -> {
                if (current.stats.cardPresenceState.isCardPresented)
                    State.TransactionCardPresented(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.cardEvent ?: ByteArray(0))
                else
                    State.SendingRequestCardCommand(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            action.command.toRequestContainer(),
                            action.noResponse,
                            null)
            }
            else -> throwIfConnected(current, action)

        }
    }

    /**
     * Only TransactionWaitingForCard reacts to a timeout. In every other state, and for a stale
     * transaction id, the timeout is ignored, so it cannot decline a card that has already
     * arrived.
     */
    private fun reduce(current: ReaderState, action: Action.RequestCardTimeout): ReaderState {
        return when (current) {
            is State.TransactionWaitingForCard -> {
                if (current.transaction.id != action.id)
                    // This return leaves the function itself, not just the when branch.
                    return current
                State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        action.reason
                )
            }
            else -> current
        }
    }

    private fun reduce(current: ReaderState, action: Action.WaitForCard): ReaderState {
        if (current is TransactionReaderStates && current.transaction.id != action.transactionId)
            return throwIfConnected(current, action)

        return when (current) {
            is State.TransactionDeclined -> current
            is State.TransactionAbortingDeclined -> current
            is State.SendingRequestCardCommand -> {
                // If the card arrived while the request card command was being sent, the state
                // moves straight to presented and does not wait for a card.
                if (current.stats.cardPresenceState.isCardPresented)
                    State.TransactionCardPresented(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.cardEvent ?: ByteArray(0)
                    )
                else
                    State.TransactionWaitingForCard(current.info,
                            current.stats,
                            current.configuration,
                            current.transaction)
            }
            is State.DescriptorsFetchingFailures -> {
                when (current.stats.cardPresenceState) {
                    // This check differs from the isCardPresented checks in the other branches.
                    // Only CardSwiped and CardInserted go to TransactionCardPresented, and every
                    // other presence state waits for a card.
                    CardPresenceState.CardSwiped, CardPresenceState.CardInserted ->
                        State.TransactionCardPresented(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.cardEvent ?: ByteArray(0))
                    else ->
                        State.TransactionWaitingForCard(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction)
                }
            }
            is State.TransactionCardPresented -> {
                // A repeated wait for a card after one is presented keeps the current state.
                current
            }
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Any fetch failure inside a matching transaction declines it with no payload. Non-transaction
     * states and mismatched ids go to throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.FailDescriptorsFetching): ReaderState {
        if (current !is TransactionReaderStates)
            return throwIfConnected(current, action)

        if (current.transaction.id != action.transactionId)
            return throwIfConnected(current, action)

        return when (current) {
            is State.HasFinalAmount -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.TransactionCardPresented -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.DescriptorsFetchingFailed -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            is State.DescriptorsFetchingFailedStatsUpdate -> State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Descriptors may arrive after an earlier fetch failure and still move on to HasDescriptors.
     * After a decline they are ignored.
     */
    private fun reduce(current: ReaderState, action: Action.SetHasDescriptors): ReaderState {
        if (current !is TransactionReaderStates)
            return throwIfConnected(current, action)

        if (current.transaction.id != action.transactionId)
            return throwIfConnected(current, action)

        return when (current) {
            is State.TransactionCardPresented -> State.HasDescriptors(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.descriptors)
            is State.DescriptorsFetchingFailed -> State.HasDescriptors(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.descriptors)
            is State.DescriptorsFetchingFailedStatsUpdate -> State.HasDescriptors(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.descriptors)
            is State.TransactionDeclined -> current
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.SetGratuityValue): ReaderState {
        // The transaction from the action replaces the stored one, so its values win from here on.
        if (current is State.TransactionStarted && current.transaction.id == action.transaction.id)
            return State.HasGratuityValue(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction,
                    current.cardEvent)
        return throwIfConnected(current, action)
    }

    private fun reduce(current: ReaderState, action: Action.FailInstallment): ReaderState {
        // Failing installments is accepted only right after the gratuity step, for the same
        // transaction id.
        if (current is State.HasGratuityValue && current.transaction.id == action.id)
            return State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason)
        return throwIfConnected(current, action)
    }

    private fun reduce(current: ReaderState, action: Action.WaitForInstallment): ReaderState {

        // The message state starts with a null last argument. A cancel later fills it with the
        // reason.
        if (current is State.HasGratuityValue && current.transaction.id == action.id)
            return State.ShowingWaitingForInstallmentMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.options,
                    action.message,
                    current.cardEvent,
                    null
            )
        return throwIfConnected(current, action)

    }

    private fun reduce(current: ReaderState, action: Action.SelectInstallment): ReaderState {
        // The chosen option and the earlier card event are kept together in InstallmentSelected.
        if (current is State.WaitingForInstallment && current.transaction.id == action.id)
            return State.InstallmentSelected(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.option,
                    current.cardEvent)
        return throwIfConnected(current, action)
    }
}
