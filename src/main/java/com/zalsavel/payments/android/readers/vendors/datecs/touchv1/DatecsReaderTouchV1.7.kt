package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.PinAttemptInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPinAttemptInfo
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

/**
 * Maps each reader response onto the next ReaderState. Every handler returns a new state built
 * from the current one and never changes it in place, so a state not listed in a branch passes
 * through unchanged.
 */
class DatecsReaderTouchV1(private val state: MutableState<ReaderState>) : DatecsReader {

    /**
     * This extends AssertionError, so it is an Error and not an Exception, and a catch of
     * Exception will not stop it.
     */
    private class UnexpectedCommandError(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")

    /**
     * A status of 0 finishes whatever display step is pending. Any other status drops to
     * Disconnecting whatever the current state is.
     */
    private fun onDisplayText(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> when (current) {
                is ConfigurationStarting -> ConfigurationStarted(current.info, current.configurationContext)
                is ConfigurationFailing -> ConfigurationFailed(current.info, current.error)
                is SwitchingToReady -> Ready(current.info, current.stats, current.configuration)
                is SwitchingToWaitingForAmount -> WaitingForAmount(current.info, current.stats, current.configuration)
                is ShowingPaymentCanceledMessage -> PaymentCanceledMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason
                )
                is DisplayApprovedMessage -> ShowingApprovedMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
                is ShowingThankYouMessage -> ThankYouMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
                is SwitchingToUpdating -> UpdateStarted(current.info, current.stats, current.configuration)

                is ShowingGratuityErrorMessage -> if (current.failure != null) TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.failure
                ) else GratuityErrorMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    current.error
                )

                is ShowingWaitingForInstallmentMessage -> if (current.failure == null) WaitingForInstallment(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.options
                ) else TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.failure
                )

                is ShowingRemoveCardMessage -> RemoveCardMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload
                )
                else -> current
            }
            else -> {
                // Any status other than 0 disconnects the reader.
                Disconnecting
            }
        }

    private fun onInitTransaction(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is TransactionInitializing -> when (command.status) {
                // A failure recorded while initializing is applied only once the reader confirms.
                // The transaction is then cancelled with that failure and showFailureMessage is
                // false.
                0 -> when (current.scheduledFailure) {
                    null -> TransactionInitialized(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.descriptors,
                        current.context
                    )
                    else -> TransactionCanceling(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.scheduledFailure,
                        false
                    )
                }
                else -> TransactionInitializationFailed(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction
                )
            }

            else -> throw UnexpectedCommandError(current, command)
        }

    /**
     * An app-side cancel during PIN entry is confirmed here and returns to the matching entrance
     * state with its digits kept. No status is checked, and only TransactionCanceling actually
     * ends the transaction.
     */
    private fun onTransactionCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is PinEntranceCanceledByApp -> PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.digits,
                current.descriptors,
                current.context
            )
            is OnlinePinEntranceCanceledByApp -> OnlinePinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.digits,
                current.transactionConfig
            )
            is TransactionCanceling -> TransactionCanceled(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.reason,
                current.showFailureMessage
            )
            else -> throw UnexpectedCommandError(current, command)
        }

    /**
     * A repeated start while already in PinEntrance reports the outcome of a PIN attempt rather
     * than a fresh start.
     */
    private fun onPinEntranceStarted(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> when (current) {
                is TransactionInitialized -> PinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.descriptors,
                    current.context
                )
                is TransactionMessageFromReader -> PinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.descriptors,
                    current.context
                )
                is PaymentAppSelected -> PinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.descriptors,
                    current.context
                )
                is TransactionAuthBatchDone -> OnlinePinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.transactionConfig
                )
                is PinEntrance -> when (command.toPinAttemptInfo()) {
                    // The flag passed as false marks that more attempts remain.
                    PinAttemptInfo.Retry -> WrongPinEntered(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        false,
                        current.descriptors,
                        current.context
                    )
                    // The flag passed as true marks the final allowed attempt.
                    PinAttemptInfo.LastAttempt -> WrongPinEntered(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        true,
                        current.descriptors,
                        current.context
                    )
                    else -> PinEntrance(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        0,
                        current.descriptors,
                        current.context
                    )
                }
                else -> throw UnexpectedCommandError(current, command)
            }
            else -> {
                // Any status other than 0 disconnects the reader.
                Disconnecting
            }
        }

    private fun onPinDigitEntered(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> {
                // A digit event must carry exactly one value. Any other size is treated like a
                // failed status and disconnects.
                if (command.size == 1) {
                    // This single value replaces the stored digits, so a repeated event sets the
                    // count again rather than adding to it.
                    val digits = command[0]
                    // The canceled-by-app states still track digits so that onTransactionCanceled
                    // can restore them when it resumes entry.
                    when (current) {
                        is PinEntrance -> PinEntrance(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            digits,
                            current.descriptors,
                            current.context
                        )
                        is OnlinePinEntrance -> OnlinePinEntrance(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            digits,
                            current.transactionConfig
                        )
                        is PinEntranceCanceledByApp -> PinEntranceCanceledByApp(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            digits,
                            current.descriptors,
                            current.context
                        )
                        is OnlinePinEntranceCanceledByApp -> OnlinePinEntranceCanceledByApp(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            digits,
                            current.transactionConfig
                        )
                        else -> throw UnexpectedCommandError(current, command)
                    }
                } else {
                    Disconnecting
                }
            }
            else -> {
                // Any status other than 0 disconnects the reader.
                Disconnecting
            }
        }

    /**
     * Only reader-initiated cancels change state here. App-initiated cancels, online ones
     * included, fall through unchanged and are settled by the transaction-cancel response.
     */
    private fun onPinEntranceCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> when (current) {
                is PinEntrance -> PinEntranceCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.descriptors,
                    current.context
                )
                is OnlinePinEntrance -> OnlinePinEntranceCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.digits,
                    current.transactionConfig
                )
                /**
                 * Handled at [onTransactionCanceled]
                 */
                is PinEntranceCanceledByApp -> current
                else -> current
            }
            else -> {
                // Any status other than 0 disconnects the reader.
                Disconnecting
            }
        }

    /**
     * After a wrong PIN, the re-shown entry screen restarts entrance with digits set to 0.
     */
    private fun onPinEntryScreenShown(current: ReaderState, command: CroneCommand): ReaderState =
        when (command.status) {
            0 -> when (current) {
                is WrongPinEntered -> PinEntrance(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    0,
                    current.descriptors,
                    current.context
                )
                else -> current
            }
            else -> {
                // Any status other than 0 disconnects the reader.
                Disconnecting
            }
        }

    /**
     * A response is added to the results only when its sequence matches the command in flight.
     * Stale or unmatched responses leave the batch unchanged. With no command in flight,
     * command?.sequence is null.
     */
    private fun onConfigurationResponse(
        current: ConfigurationBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when (command?.sequence) {
            // Results keep arrival order, so results[i] lines up with the i-th answered command.
            response.sequence -> ConfigurationBatch(
                current.info,
                current.configurationContext,
                current.commands,
                current.results + response.rawData(),
                current.context
            )
            else -> current
        }

    private fun onFetchUpdateDescriptorsResponse(
        current: FetchUpdateDescriptorsBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when (command?.sequence) {
            response.sequence -> FetchUpdateDescriptorsBatch(
                current.info,
                current.configuration,
                current.commands,
                current.results + response.rawData(),
                context = current.context
            )
            else -> current
        }

    private fun onUpdateBatchResponse(
        current: UpdateBatching,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when (command?.sequence) {
            // Update responses are only valid while the updater status is InProgress. Any other
            // status is treated as a broken invariant and throws.
            response.sequence -> when (val status = current.stats.updateStatus) {
                is DatecsSoftwareUpdater.Status.InProgress -> {
                    // InProgress is immutable, so a new one is built with the response added to its results
                    val newStatus = DatecsSoftwareUpdater.Status.InProgress(
                        status.results + response.rawData(),
                        status.commands,
                        status.context
                    )
                    // Only updateStatus changes. The rest of the stats carry over to the next
                    // state.
                    val newStats = current.stats.copy(updateStatus = newStatus)
                    // An update batch run during a transaction hands back to TransactionStarted
                    // with the new stats, so the transaction picks up where it stopped. Without a
                    // transaction, the update loop continues in UpdateBatch.
                    if (current.transaction != null) {
                        TransactionStarted(
                            current.info,
                            newStats,
                            current.configuration,
                            current.transaction
                        )
                    } else {
                        UpdateBatch(
                            current.info,
                            newStats,
                            current.configuration
                        )
                    }
                }
                else -> throw AssertionError("Not expected update state [$status] for current state [$current]")
            }
            else -> current
        }

    private fun onFetchDescriptorsResponse(
        current: DatecsDescriptorsFetcherStates,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when (command?.sequence) {
            // A cancel that arrives while descriptors are being fetched takes effect only once the
            // outstanding response matches. The transaction is then declined with the recorded
            // reason and a null second field.
            response.sequence -> when (current) {
                is FetchDescriptorsBatch -> FetchDescriptorsBatch(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.commands,
                    current.results + response.rawData()
                )
                is FetchDescriptorsCanceled -> TransactionDeclined(
                    current.info, current.stats, current.configuration, current.transaction, null, current.reason
                )
                else -> current
            }
            else -> current
        }
}
