package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.DatecsDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

/**
 * Turns reader responses into the next ReaderState. Each handler builds a new state from the
 * current one and the response; a response not expected in the current state either leaves the
 * state as it is or throws UnexpectedCommandError.
 */
class DatecsReaderV2(
    private val name: String,
    private val color: ReaderColor,
    private val state: com.zalsavel.android.commons.state.State<ReaderState>,
) : DatecsReader {

    // Thrown when a reader response arrives in a state that does not expect it
    private class UnexpectedCommandError(actual: ReaderState, response: CroneCommand) : AssertionError("Command " + response + " is not expected in state " + actual)

    private fun onDeviceInfo(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        /**
         * Any non-zero status is a failed command.
         */
        if (response.status != 0) {
            result = State.Invalid
        } else {
            val info: DatecsDeviceInfo = toDeviceInfo(response)
            // Serial, capabilities and software are all required; if any one is missing the reader
            // is Invalid.
            if (info.serial == null || info.capabilities == null || info.software == null) {
                result = State.Invalid
            } else {
                // Only the first device info, in Unknown, builds the reader info. In
                // FetchingBatteryStats it only updates the battery state and moves on to card
                // presence; other states ignore it.
                if (actual is State.Unknown) {
                    val capabilities = ReaderCapabilities(
                        info.capabilities.hasMagstripe,
                        info.capabilities.hasContactless,
                        true,
                        info.capabilities.isIntegratedReader,
                        false,
                    )
                    val cri = CardReaderInfo(
                        ReaderModel.DatecsV2,
                        name,
                        color,
                        info.serial,
                        capabilities,
                        info.software,
                    )
                    result = State.NotConfigured(cri)
                } else if (actual is State.FetchingBatteryStats) {
                    val state = actual
                    val cts = state.stats.copy(batteryState = info.batteryState)
                    result = State.FetchingCardPresenceStats(state.info, state.configuration, cts)
                } else {
                    result = actual
                }
            }
        }
        return result
    }

    private fun onChargeStateChanged(actual: ReaderState, isCharging: Boolean): ReaderState {
        var result: ReaderState = actual
        // Charging changes are recorded only in Ready and WaitingForAmount; in every other state
        // they are dropped.
        if (actual is State.Ready) {
            result = State.Ready(actual.info, actual.stats.copy(isCharging = isCharging), actual.configuration)
        } else if (actual is State.WaitingForAmount) {
            result = State.WaitingForAmount(
                actual.info,
                actual.stats.copy(isCharging = isCharging),
                actual.configuration
            )
        }
        return result
    }

    private fun onDisplayText(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        if (response.status != 0) {
            // A failed display command disconnects whatever the current state.
            result = State.Disconnecting
        } else if (actual is State.ConfigurationStarting) {
            val state = actual
            result = State.ConfigurationStarted(state.info, state.configurationContext)
        } else if (actual is State.ConfigurationFailing) {
            val state = actual
            result = State.ConfigurationFailed(state.info, state.error)
        } else if (actual is State.SwitchingToReady) {
            val state = actual
            result = State.Ready(state.info, state.stats, state.configuration)
        } else if (actual is State.SwitchingToWaitingForAmount) {
            val state = actual
            result = State.WaitingForAmount(state.info, state.stats, state.configuration)
        } else if (actual is State.ShowingPaymentCanceledMessage) {
            val state = actual
            result = State.PaymentCanceledMessageShown(state.info, state.stats, state.configuration, state.transaction, state.reason)
        } else if (actual is State.DisplayApprovedMessage) {
            val state = actual
            result = State.ShowingApprovedMessage(state.info, state.stats, state.configuration, state.transaction, state.transactionConfig, state.payload)
        } else if (actual is State.ShowingThankYouMessage) {
            val state = actual
            result = State.ThankYouMessageShown(state.info, state.stats, state.configuration, state.transaction, state.transactionConfig, state.payload)
        } else if (actual is State.SwitchingToUpdating) {
            val state = actual
            result = State.UpdateStarted(state.info, state.stats, state.configuration)
        } else if (actual is State.ShowingGratuityErrorMessage) {
            val state = actual
            // A pending failure turns the gratuity error message into a declined transaction.
            result = if (state.failure != null) {
                State.TransactionDeclined(state.info, state.stats, state.configuration, state.transaction, null, state.failure)
            } else {
                State.GratuityErrorMessageShown(state.info, state.stats, state.configuration, state.transaction, state.requestType, state.error)
            }
        } else if (actual is State.ShowingWaitingForInstallmentMessage) {
            val state = actual
            // The check is the opposite of the gratuity branch: here no failure means the flow
            // continues.
            result = if (state.failure == null) {
                State.WaitingForInstallment(state.info, state.stats, state.configuration, state.transaction, state.options)
            } else {
                State.TransactionDeclined(state.info, state.stats, state.configuration, state.transaction, null, state.failure)
            }
        } else if (actual is State.ShowingRemoveCardMessage) {
            val state = actual
            result = State.RemoveCardMessageShown(state.info, state.stats, state.configuration, state.transaction, state.transactionConfig, state.payload)
        } else {
            result = actual
        }
        return result
    }

    private fun onInitTransaction(actual: ReaderState, response: CroneCommand): ReaderState {
        // An init reply outside TransactionInitializing throws instead of being ignored.
        if (actual !is State.TransactionInitializing) {
            throw UnexpectedCommandError(actual, response)
        }
        val state = actual
        return if (response.status != 0) {
            State.TransactionInitializationFailed(state.info, state.stats, state.configuration, state.transaction)
        } else if (state.scheduledFailure != null) {
            State.TransactionCanceling(state.info, state.stats, state.configuration, state.transaction, state.scheduledFailure, false)
        } else {
            State.TransactionInitialized(state.info, state.stats, state.configuration, state.transaction, state.descriptors, state.context)
        }
    }

    private fun onTransactionCanceled(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        // When the app cancels PIN entry, the cancel acknowledgement returns to the same PIN entry
        // state with its digits kept, not to a canceled transaction.
        if (actual is State.PinEntranceCanceledByApp) {
            val state = actual
            result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, state.digits, state.descriptors, state.context)
        } else if (actual is State.OnlinePinEntranceCanceledByApp) {
            val state = actual
            result = State.OnlinePinEntrance(state.info, state.stats, state.configuration, state.transaction, state.digits, state.transactionConfig)
        } else if (actual is State.TransactionCanceling) {
            val state = actual
            result = State.TransactionCanceled(state.info, state.stats, state.configuration, state.transaction, state.reason, state.showFailureMessage)
        } else {
            // A cancel acknowledgement is only valid after an app or transaction cancel; in any
            // other state it throws.
            throw UnexpectedCommandError(actual, response)
        }
        return result
    }

    private fun onPinEntranceStarted(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        if (response.status != 0) {
            result = State.Disconnecting
        } else if (actual is State.TransactionInitialized) {
            val state = actual
            // Starting or restarting PIN entry always resets `digits` to 0, even when already in
            // PinEntrance.
            result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, 0, state.descriptors, state.context)
        } else if (actual is State.TransactionMessageFromReader) {
            val state = actual
            result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, 0, state.descriptors, state.context)
        } else if (actual is State.TransactionAuthBatchDone) {
            val state = actual
            result = State.OnlinePinEntrance(state.info, state.stats, state.configuration, state.transaction, 0, state.transactionConfig)
        } else if (actual is State.PinEntrance) {
            val state = actual
            result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, 0, state.descriptors, state.context)
        } else {
            throw UnexpectedCommandError(actual, response)
        }
        return result
    }

    private fun onPinDigitEntered(actual: ReaderState, response: CroneCommand): ReaderState {
        val result: ReaderState
        // A digit notification must carry exactly one byte; any other size is treated like a
        // failed status and disconnects.
        if (response.status != 0 || response.size != 1) {
            result = State.Disconnecting
        } else {
            // The single byte is stored as `digits` in whichever PIN state is active, including
            // the app-canceled ones, so the count stays current until the cancel is acknowledged.
            val digit = response[0]
            if (actual is State.PinEntrance) {
                val state = actual
                result = State.PinEntrance(state.info, state.stats, state.configuration, state.transaction, digit, state.descriptors, state.context)
            } else if (actual is State.PinEntranceCanceledByApp) {
                val state = actual
                result = State.PinEntranceCanceledByApp(state.info, state.stats, state.configuration, state.transaction, digit, state.descriptors, state.context)
            } else if (actual is State.OnlinePinEntrance) {
                val state = actual
                result = State.OnlinePinEntrance(state.info, state.stats, state.configuration, state.transaction, digit, state.transactionConfig)
            } else if (actual is State.OnlinePinEntranceCanceledByApp) {
                val state = actual
                result = State.OnlinePinEntranceCanceledByApp(state.info, state.stats, state.configuration, state.transaction, digit, state.transactionConfig)
            } else {
                throw UnexpectedCommandError(actual, response)
            }
        }
        return result
    }

    private fun onPinEntranceCanceled(actual: ReaderState, response: CroneCommand): ReaderState {
        return if (response.status != 0) {
            State.Disconnecting
        } else if (actual is State.PinEntrance) {
            val state = actual
            State.PinEntranceCanceledByReader(state.info, state.stats, state.configuration, state.transaction, state.digits, state.descriptors, state.context)
        } else if (actual is State.OnlinePinEntrance) {
            val state = actual
            State.OnlinePinEntranceCanceledByReader(state.info, state.stats, state.configuration, state.transaction, state.digits, state.transactionConfig)
        } else if (actual is State.OnlinePinEntranceCanceledByApp || actual is State.PinEntranceCanceledByApp) {
            actual
        } else {
            actual
        }
    }

    private fun onConfigurationResponse(actual: State.ConfigurationBatch, sent: CroneCommand?, response: CroneCommand): ReaderState {
        // A response counts only when its sequence matches the last command sent; otherwise the
        // batch state is returned unchanged. When nothing was sent, the match is against null.
        return if (sent?.sequence == response.sequence) {
            State.ConfigurationBatch(actual.info, actual.configurationContext, actual.commands, actual.results + response.rawData(), actual.context)
        } else {
            actual
        }
    }

    private fun onFetchUpdateDescriptorsResponse(actual: State.FetchUpdateDescriptorsBatch, sent: CroneCommand?, response: CroneCommand): ReaderState {
        return if (sent?.sequence == response.sequence) {
            State.FetchUpdateDescriptorsBatch(
                actual.info, actual.configuration, actual.commands,
                actual.results + response.rawData(), actual.context
            )
        } else {
            actual
        }
    }

    private fun onUpdateBatchResponse(actual: State.UpdateBatching, sent: CroneCommand?, response: CroneCommand): ReaderState {
        val result: ReaderState
        if (sent?.sequence == response.sequence) {
            val status = actual.stats.updateStatus
            // A batch response in UpdateBatching is only valid while an update is InProgress; any
            // other status is a broken invariant and throws rather than being ignored.
            if (status !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError(
                    "Not expected update status [" + status +
                            "] for current state [" + actual + "]"
                )
            }
            // Each matched response adds its raw data to the results collected so far: two earlier
            // results plus this one gives three.
            val progress = status.results + response.rawData()

            val us = DatecsSoftwareUpdater.Status.InProgress(progress, status.commands, status.context)
            val state = actual
            val ts = state.stats.copy(updateStatus = us)
            // An update batch that runs inside a transaction resumes TransactionStarted; without a
            // transaction it goes back to UpdateBatch.
            result = if (state.transaction != null) {
                State.TransactionStarted(state.info, ts, state.configuration, state.transaction)
            } else {
                State.UpdateBatch(state.info, ts, state.configuration)
            }
        } else {
            result = actual
        }
        return result
    }

    private fun onFetchDescriptorsResponse(actual: DatecsDescriptorsFetcherStates, sent: CroneCommand?, command: CroneCommand): ReaderState {
        return if (sent?.sequence == command.sequence) {
            if (actual is State.FetchDescriptorsBatch) {
                val state = actual
                State.FetchDescriptorsBatch(
                    state.info, state.stats,
                    state.configuration,
                    state.transaction,
                    actual.commands,
                    actual.results + command.rawData()
                )
            } else if (actual is State.FetchDescriptorsCanceled) {
                // A matching response after the descriptor fetch was canceled ends the transaction
                // as declined, using the cancel reason.
                State.TransactionDeclined(actual.info, actual.stats, actual.configuration, actual.transaction, null, actual.reason)
            } else {
                actual
            }
        } else {
            actual
        }
    }
}
