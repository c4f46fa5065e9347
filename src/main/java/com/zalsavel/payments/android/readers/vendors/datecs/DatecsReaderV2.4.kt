package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/**
 * Reducer for a Datecs reader. Each overload maps the current ReaderState and one action to the
 * next state. Most overloads return the state unchanged, or hand it to throwIfConnected, when the
 * action does not fit the current state.
 */
class DatecsReaderV2(
    private val transport: ReaderV2Transport,
    private val logger: Log,
    private val sequence: SequenceNumberImpl
) : DatecsReader {

    /**
     * Batch states take every response before the command code is looked at. A reply that is part
     * of a batch is therefore never dispatched as an unsolicited event, whatever its command
     * value.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.Response
    ): ReaderState {
        // The three online-auth states all share one handler, so a response reaches it whether the
        // batch is active, on standby or waiting.
        return when (current) {
            is State.ConfigurationBatch -> onConfigurationResponse(
                current,
                action.request,
                action.response
            )
            is State.FetchUpdateDescriptorsBatch -> onFetchUpdateDescriptorsResponse(
                current,
                action.request,
                action.response
            )
            is DatecsDescriptorsFetcherStates -> onFetchDescriptorsResponse(
                current,
                action.request,
                action.response
            )
            is State.TransactionAuthBatch -> onOnlineAuthResponse(
                current,
                action.request,
                action.response
            )
            is State.TransactionAuthBatchStandby -> onOnlineAuthResponse(
                current,
                action.request,
                action.response
            )
            is State.TransactionAuthBatchWaiting -> onOnlineAuthResponse(
                current,
                action.request,
                action.response
            )
            is State.UpdateBatching -> onUpdateBatchResponse(
                current,
                action.request,
                action.response
            )
            else -> {
                // Only valid responses are dispatched by command. Any invalid response, in any
                // state not handled above, tears the connection down.
                if (action.response.isValid()) {
                    // Dispatch on the command code sent by the reader
                    when (action.response.command) {
                        257 -> onDeviceInfo(
                            current,
                            action.response
                        )
                        258 -> onCardStatus(
                            current,
                            action.response
                        )
                        1025 -> onInitTransaction(
                            current,
                            action.response
                        )
                        1027 -> onTransactionCanceled(
                            current,
                            action.response
                        )
                        1029 -> onCaptureGratuity(
                            current,
                            action.response
                        )
                        1153 -> onOnlineAuthRequired(
                            current,
                            action.response
                        )
                        1154 -> onTransactionCompleted(
                            current,
                            action.response
                        )
                        1155 -> onOnlinePinCompleted(
                            current,
                            action.response
                        )
                        1178 -> onPinEntranceStarted(
                            current,
                            action.response
                        )
                        1180 -> onPinEntranceCanceled(
                            current,
                            action.response
                        )
                        1183 -> onPinDigitEntered(
                            current,
                            action.response
                        )
                        1281 -> onDisplayText(
                            current,
                            action.response
                        )
                        2049 -> onStartPairing(
                            current,
                            action.response
                        )
                        2050 -> onConfirmShared(
                            current,
                            action.response
                        )
                        2051 -> onNonceShared(
                            current,
                            action.response
                        )
                        2052 -> onDisplayCheckValue(
                            current,
                            action.response
                        )
                        2053 -> onFinalizeBonding(
                            current,
                            action.response
                        )
                        32932 -> onCompletePairing(
                            current,
                            action.response
                        )
                        // Codes 33171, 33173 and 33174 all go to the same handler and differ only
                        // in the CardPresenceState passed. Card removal has its own handler and
                        // receives the full response.
                        33171 -> onCardPresented(
                            current,
                            CardPresenceState.CardInserted
                        )
                        33172 -> onCardRemoved(
                            current,
                            action.response
                        )
                        33173 -> onCardPresented(
                            current,
                            CardPresenceState.CardSwiped
                        )
                        33174 -> onCardPresented(
                            current,
                            CardPresenceState.CtlsCardRead
                        )
                        33185 -> onTryOtherCard(
                            current,
                            action.response
                        )
                        33186 -> onTryOtherInterface(
                            current,
                            action.response
                        )
                        33182 -> onDeviceCvmRequired(
                            current,
                            action.response
                        )
                        // Codes 33431 and 33432 share one handler, with true for the first and
                        // false for the second.
                        33431 -> onChargeStateChanged(
                            current,
                            true
                        )
                        33432 -> onChargeStateChanged(
                            current,
                            false
                        )
                        else -> {
                            // An unknown code is logged at error level and leaves the state as it
                            // was, so a command the reader adds later does not drop the
                            // connection.
                            logger.e("Unknown command received: ${action.response}")
                            current
                        }
                    }
                } else {
                    // This is the one path where response content alone leads to Disconnecting.
                    logger.d("Not valid command received: ${action.response}")
                    State.Disconnecting
                }
            }
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetEncryption
    ): ReaderState {
        // From Unauthorized, the key is verified first (VerifyKey). No command is sent on this
        // path.
        return when (current) {
            is State.Unauthorized -> State.VerifyKey(action.encryption)
            is State.PairingFinished -> {
                // This reducer has a side effect. It sends the Encrypt command to the transport
                // before returning, so the command goes out even though the resulting state is
                // Unknown rather than a pairing or encryption state.
                transport.command(
                    ReaderV2Transport.Command.Encrypt(action.encryption)
                )
                State.Unknown
            }
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetKeyIsInvalid
    ): ReaderState {
        // A key can only be marked invalid from Unauthorized. Any other state goes through
        // throwIfConnected.
        return when (current) {
            is State.Unauthorized -> State.Invalid
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.CommandTimeout
    ): ReaderState {
        // While Disconnected or Rebooting, a timeout leaves the state as is. From any other state,
        // the timeout starts a disconnect.
        return when (current) {
            is ReaderState.Disconnected,
            is UpdateReaderStates.Rebooting -> current
            else -> State.Disconnecting
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.CommandNotSent
    ): ReaderState {
        // Same rule as for a timeout. A command that could not be sent is not ignored unless the
        // reader is already Disconnected or Rebooting.
        return when (current) {
            is ReaderState.Disconnected,
            is UpdateReaderStates.Rebooting -> current
            else -> State.Disconnecting
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationStart
    ): ReaderState {
        return when (current) {
            is State.NotConfigured -> State.ConfigurationStarting(
                current.info,
                action.message,
                action.context
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationBatch
    ): ReaderState {
        // A new batch can start right after configuration starts, or after the previous batch's
        // result. The list of collected responses always starts empty.
        return when (current) {
            is State.ConfigurationStarted -> State.ConfigurationBatch(
                current.info,
                current.configurationContext,
                action.commands,
                emptyList(),
                action.context
            )
            is State.ConfigurationResult -> State.ConfigurationBatch(
                current.info,
                current.configurationContext,
                action.commands,
                emptyList(),
                action.context
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationFailed
    ): ReaderState {
        return when (current) {
            is State.ConfigurationStarted -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            is State.ConfigurationBatch -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            is State.ConfigurationCommunicationFinished -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            is State.ConfigurationResult -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.FinishConfigurationCommand
    ): ReaderState {
        // Only a ConfigurationResult can finish configuration communication. From any other state
        // the action is ignored, not passed to throwIfConnected.
        return when (current) {
            is State.ConfigurationResult -> State.ConfigurationCommunicationFinished(
                current.info,
                action.namedCommands,
                action.softwareUpdate,
                action.pinByPassSupport
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationDone
    ): ReaderState {
        // ConfigurationDone is accepted straight from ConfigurationStarted, so a configuration
        // with no batches skips the batch and result states entirely.
        return when (current) {
            is State.ConfigurationCommunicationFinished -> State.FetchUpdateDescriptors(
                current.info,
                action.configuration
            )
            is State.ConfigurationStarted -> State.FetchUpdateDescriptors(
                current.info,
                action.configuration
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ConfigurationBatchResult
    ): ReaderState {
        return when (current) {
            is State.ConfigurationBatch -> State.ConfigurationResult(
                current.info,
                current.configurationContext,
                action.result,
                action.context
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetNotConfiguredState
    ): ReaderState {
        return when (current) {
            is State.ConfigurationFailed -> State.NotConfigured(current.info)
            else -> current.throwIfConnected(action)
        }
    }


    private fun reduce(
        current: ReaderState,
        action: Action.UpdateDescriptorsBatch
    ): ReaderState {
        // The batch keeps the configuration carried by FetchUpdateDescriptors and starts with an
        // empty list of responses.
        return when (current) {
            is State.FetchUpdateDescriptors -> State.FetchUpdateDescriptorsBatch(
                current.info,
                current.configuration,
                action.commands,
                emptyList(),
                action.context
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.UpdateDescriptorsDone
    ): ReaderState {
        // Descriptors can finish with or without a batch. Both paths build fresh CardReaderStats
        // from the reported status only.
        return when (current) {
            is State.FetchUpdateDescriptors -> State.FetchingBatteryStats(
                current.info,
                current.configuration,
                CardReaderStats.create(status = action.status)
            )
            is State.FetchUpdateDescriptorsBatch -> State.FetchingBatteryStats(
                current.info,
                current.configuration,
                CardReaderStats.create(status = action.status)
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.UpdateDescriptorsFailed
    ): ReaderState {
        // A descriptor fetch failure is reported as a configuration failure, so it follows the
        // same failing path as the configuration steps.
        return when (current) {
            is State.FetchUpdateDescriptors -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            is State.FetchUpdateDescriptorsBatch -> State.ConfigurationFailing(
                current.info,
                action.error,
                action.message
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.StartTransaction
    ): ReaderState {
        // A transaction may start while an update is started, failed or batched. It then replaces
        // the update state.
        return when (current) {
            is State.Ready -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.WaitingForAmount -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.UpdateStarted -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.UpdateFailed -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.UpdateBatch -> State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                action.transaction
            )
            is State.UpdateBatching -> State.UpdateBatching(
                current.info,
                current.stats,
                current.configuration,
                current.command,
                action.transaction
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.DescriptorFetcherBatch
    ): ReaderState {
        // Descriptor fetching begins only after a final amount is known. The list of received
        // responses starts empty.
        return when (current) {
            is State.HasFinalAmount -> State.FetchDescriptorsBatch(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.commands,
                emptyList()
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.DescriptorFetcherFailed
    ): ReaderState {
        // A failed descriptor fetch declines the transaction. The fifth argument is null here and
        // in every other decline built in this class.
        return when (current) {
            is State.HasFinalAmount -> State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                action.reason
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetHasDescriptors
    ): ReaderState {
        // Descriptors that arrive after a cancel are discarded. The transaction is declined with
        // the reason stored at cancel time, not with anything taken from the action.
        return when (current) {
            is State.FetchDescriptorsCanceled -> State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                current.reason
            )
            is State.FetchDescriptorsBatch -> State.HasDescriptors(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.descriptors
            )
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.RequestGratuity
    ): ReaderState {
        return when (current) {
            is TransactionReaderStates -> {
                // A gratuity request for a different transaction id is ignored without raising
                // anything. So is any request while the state is not a transaction state.
                if (current.transaction.id == action.transaction.id) {
                    // Only these two states reach WaitingForGratuity. A sequence number is drawn
                    // only on these transitions, so ignored requests do not use up values.
                    when (current) {
                        is State.TransactionStarted -> State.WaitingForGratuity(
                            current.info,
                            current.stats,
                            current.configuration,
                            action.transaction,
                            action.requestType,
                            action.command.toCroneCommand(sequence.nextValue())
                        )
                        is State.GratuityErrorMessageShown -> State.WaitingForGratuity(
                            current.info,
                            current.stats,
                            current.configuration,
                            action.transaction,
                            action.requestType,
                            action.command.toCroneCommand(sequence.nextValue())
                        )
                        is State.TransactionDeclined,
                        is TransactionReaderStates.Failing,
                        is TransactionReaderStates.Completed -> current
                        else -> current.throwIfConnected(action)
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
        action: Action.FailGratuity
    ): ReaderState {
        return when {
            // Both the state and the transaction id must match. An id mismatch falls through to
            // throwIfConnected, unlike the gratuity request above, which ignores it.
            current is State.TransactionStarted &&
                    current.transaction.id == action.id -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            current is State.GratuityProvided &&
                    current.transaction.id == action.id -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetGratuityValue
    ): ReaderState {
        return when {
            current is State.TransactionStarted &&
                    current.transaction.id == action.transaction.id -> {
                // The transaction from the action replaces the stored one. The id check ensures it
                // is the same transaction, which presumably now carries the gratuity.
                State.HasGratuityValue(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            }
            current is State.GratuityProvided &&
                    current.transaction.id == action.transaction.id -> {
                State.HasGratuityValue(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowGratuityErrorMessage
    ): ReaderState {
        return when {
            current is State.GratuityProvided &&
                    current.transaction.id == action.id -> {
                // The request type is carried over from GratuityProvided so that the error screen
                // can lead back to the same kind of gratuity request.
                State.ShowingGratuityErrorMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    action.error,
                    action.message
                )
            }
            else -> current.throwIfConnected(action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.FailInstallment
    ): ReaderState {
        return when {
            // An installment can only fail once a gratuity value is set, and only for the matching
            // transaction id.
            current is State.HasGratuityValue &&
                    current.transaction.id == action.id -> {
                State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    action.reason
                )
            }
            else -> current.throwIfConnected(action)
        }
    }

}
