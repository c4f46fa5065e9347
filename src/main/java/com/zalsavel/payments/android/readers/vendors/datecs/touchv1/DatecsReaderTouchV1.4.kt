package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*

// Private reducer functions that turn each incoming action into the next reader state.
class DatecsReaderTouchV1 : DatecsReader {

    // Holds the current ReaderState that the reducers below take as input.
    private val state: MutableState<ReaderState>

    // Initialization failure declines with a null transactionConfig, since neither source state
    // holds one. Any other state is passed to throwIfConnected.
    private fun reduce(current: ReaderState, action: Action.InitTransactionFailed): ReaderState {
        return when (current) {
            is HasDescriptors -> TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                reason = action.reason
            )
            is TransactionInitializationFailed -> TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                reason = action.reason
            )
            else -> throwIfConnected(current, action)
        }
    }

    // Moves an authorizer that is waiting or canceled into its batch or validation step. Only
    // actions matching the current transaction id take effect, and other states are left as they
    // are.
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatch
    ): ReaderState {
        return when (current) {
            is TransactionAuthCanceled -> if (current.transaction.id == action.id) {
                // A canceled authorization skips the command batch and goes straight to
                // validation. The canceled event's raw data is the only entry in the list, with
                // the flag passed as false.
                TransactionValidating(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.transactionConfig,
                    listOf(current.event.rawData()),
                    false
                )
            } else {
                // An action for a different transaction id leaves the state unchanged. Every id
                // check in this class follows this pattern.
                current
            }
            is TransactionAuthRequired -> if (current.transaction.id == action.id) {
                // A new batch starts with the action's commands and with empty results and events.
                // Later RunCommand steps carry these lists forward.
                TransactionAuthBatch(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.transactionConfig,
                    action.commands,
                    emptyList(),
                    emptyList()
                )
            } else {
                current
            }
            else -> current
        }
    }

    // Running a command keeps the commands, results and events unchanged and records the command
    // being waited on. This works from both the fresh batch and standby.
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand
    ): ReaderState {
        return when (current) {
            is TransactionAuthBatch -> TransactionAuthBatchWaiting(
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
            is TransactionAuthBatchStandby -> TransactionAuthBatchWaiting(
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

    // Applies only to states implementing TransactionAuthorizerState with a matching transaction
    // id.
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerFailed
    ): ReaderState {
        return when (current) {
            is TransactionAuthorizerState -> if (current.transaction.id == action.id) {
                // Decline directly when the transaction is already stopped or authorization was
                // canceled. Otherwise it goes through TransactionCanceling with willVoid set,
                // which carries no transactionConfig.
                if ((current is TransactionAuthRequired && current.isTxStopped) || current is TransactionAuthCanceled)
                    TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        reason = action.reason
                    )
                else
                    TransactionCanceling(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.reason,
                        willVoid = true,
                        null
                    )
            } else {
                current
            }
            else -> current
        }
    }

    // Batch completion keeps only the transaction and its config; the command lists and results
    // are dropped.
    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerBatchDone): ReaderState {
        return when (current) {
            is TransactionAuthBatch -> TransactionAuthBatchDone(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig
            )
            is TransactionAuthBatchStandby -> TransactionAuthBatchDone(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig
            )
            is OnlinePinEntrance,
            is TransactionAuthBatchDone -> current
            else -> throwIfConnected(current, action)
        }
    }

    // A card status check is only started after the approved message has been shown for the same
    // transaction.
    private fun reduce(current: ReaderState, action: Action.GetCardStatus): ReaderState {
        return when (current) {
            is ApprovedMessageShown -> {
                if (current.transaction.id != action.transactionId) {
                    current
                } else {
                    WaitingCardStatus(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                    )
                }
            }

            else -> current
        }
    }

    private fun reduce(current: ReaderState, action: Action.ShowRemoveCardMessage): ReaderState {
        return when(current) {
            is RemoveCardState.CardStatus -> {
                if(current.transaction.id == action.command.transactionId) {
                    ShowingRemoveCardMessage(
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
            }
            else -> current
        }
    }


    // Three different states can lead to CardIsRemoved, each keeping transactionConfig and
    // payload.
    private fun reduce(current: ReaderState, action: Action.RemoveCard): ReaderState {
        return when (current) {
            is CardPresentStatus -> {
                if (current.transaction.id == action.transactionId) {
                    CardIsRemoved(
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
            }

            is ApprovedMessageShown -> {
                if (current.transaction.id == action.transactionId) {
                    CardIsRemoved(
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
            }

            is RemoveCardMessageShown -> {
                if (current.transaction.id == action.transactionId) {
                    CardIsRemoved(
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
            }

            else -> current
        }
    }

    // Any state implementing TransactionReaderStates.Approved can show the approved message if the
    // ids match.
    private fun reduce(current: ReaderState, action: Action.ShowApprovedMessage): ReaderState {
        return when (current) {
            is TransactionReaderStates.Approved -> {
                if (current.transaction.id == action.transactionId) {
                    DisplayApprovedMessage(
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
            }

            else -> current
        }
    }

    private fun reduce(current: ReaderState, action: Action.SetApprovedMessageShown): ReaderState {
        return when (current) {
            is ShowingApprovedMessage -> {
                if (current.transaction.id == action.transactionId) {
                    ApprovedMessageShown(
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
            }
            is TransactionReaderStates.Approved -> {
                // An Approved state may be marked shown without passing through
                // ShowingApprovedMessage. Both paths end in ApprovedMessageShown with the same
                // payload.
                if (current.transaction.id == action.transactionId) {
                    ApprovedMessageShown(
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
            }
            else -> current
        }
    }

    // Unlike most reducers here, this one takes no transaction id and accepts any
    // TransactionValidated. Merchant info, payload and message all come from the action.
    private fun reduce(current: ReaderState, action: Action.TransactionRequireSignature): ReaderState {
        return when (current) {
            is TransactionValidated -> SignatureCollecting(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                action.merchantInfo,
                action.payload,
                action.message
            )
            else -> throwIfConnected(current, action)
        }
    }

    // A freshly collected signature always resets shouldCollectSignatureAgain to false.
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureCollected
    ): ReaderState {
        return when (current) {
            is SignatureCollecting -> if (current.transaction.id == action.id) {
                SignatureCollected(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.merchantInfo,
                    current.payload,
                    action.signature,
                    shouldCollectSignatureAgain = false
                )
            } else {
                current
            }
            else -> current
        }
    }

    // Any signature collector state with a matching id is declined with the action's reason.
    private fun reduce(current: ReaderState, action: Action.TransactionSignatureFailed): ReaderState {
        return when (current) {
            is TransactionSignatureCollectorState -> if (current.transaction.id == action.id) {
                TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.reason
                )
            } else {
                current
            }
            else -> current
        }
    }

    private fun reduce(current: ReaderState, action: Action.SetValidationFailed): ReaderState {
        return when (current) {
            is TransactionValidating -> {
                if (current.transaction.id == action.id) {
                    // While detached, validation failure ends in
                    // TransactionFailedDetachedFromReader instead of TransactionDeclined. The
                    // other validation reducers follow the same split.
                    if (current.isDetachedFromReader) {
                        TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.reason
                        )
                    } else {
                        TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            reason = action.reason
                        )
                    }
                } else {
                    current
                }
            }
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetTransactionValidated
    ): ReaderState {
        return when (current) {
            is TransactionValidating -> if (current.transaction.id == action.id) {
                // The detached flag is carried into TransactionValidated, so later steps keep the
                // same detached or attached path.
                TransactionValidated(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.payload,
                    current.isDetachedFromReader,
                )
            } else {
                current
            }
            else -> current
        }
    }

    private fun reduce(current: ReaderState, action: Action.TransactionValidationRestart): ReaderState {
        return when (current) {
            is TransactionValidating -> {
                if (current.transaction.id == action.transaction.id) {
                    // A detached transaction fails with the action's failureReason instead of
                    // restarting.
                    if (current.isDetachedFromReader) {
                        TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            action.failureReason
                        )
                    } else {
                        // Restart returns to HasFinalAmount with the action's transaction, not the
                        // current one, and drops transactionConfig. The id match above uses
                        // action.transaction.id.
                        HasFinalAmount(
                            current.info,
                            current.stats,
                            current.configuration,
                            action.transaction
                        )
                    }
                } else {
                    current
                }
            }
            else -> current
        }
    }

    private fun reduce(current: ReaderState, action: Action.ShowPaymentCanceledMessage): ReaderState {
        return when (current) {
            is TransactionDeclined -> {
                if (current.transaction.id == action.transactionId) {
                    // With showFailureMessage false, the state jumps straight to
                    // PaymentCanceledMessageShown and the action's message is not kept.
                    if (current.showFailureMessage) {
                        ShowingPaymentCanceledMessage(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason,
                            action.message
                        )
                    } else {
                        PaymentCanceledMessageShown(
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
            }

            else ->  current
        }
    }

    // The thank-you message is only shown once the card is removed for the same transaction.
    private fun reduce(current: ReaderState, action: Action.ShowThankYouMessage): ReaderState {
        return when (current) {
            is CardIsRemoved -> {
                if(current.transaction.id == action.transactionId) {
                    ShowingThankYouMessage(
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
            }
            else -> current
        }
    }

    // Approval comes from either a validated transaction or a collected signature. The action's
    // payload replaces the earlier one, and the detached flag is kept. Other states go to
    // throwIfConnected, but a mismatched id in these two states is ignored.
    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState {
        return when (current) {
            is TransactionValidated -> if (current.transaction.id == action.id) {
                TransactionApproved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.payload,
                    current.isDetachedFromReader,
                )
            } else {
                current
            }
            is SignatureCollected -> if (current.transaction.id == action.id) {
                TransactionApproved(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    action.payload,
                    current.isDetachedFromReader,
                )
            } else {
                current
            }
            else -> throwIfConnected(current, action)
        }
    }
}
