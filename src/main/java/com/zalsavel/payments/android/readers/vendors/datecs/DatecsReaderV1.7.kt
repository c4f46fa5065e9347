package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

/**
 * Maps the current reader state and a Crone response to the next state. Each handler returns a new
 * state object rather than changing the input.
 */
class DatecsReaderV1 internal constructor(
    override val name: String,
    private val state: com.zalsavel.android.commons.state.State<ReaderState>
) : DatecsReader {

    /**
     * Extends AssertionError, which is an Error and not an Exception, so a catch of Exception will
     * not stop it. It is thrown when a response arrives in a state that has no transition for it.
     */
    private class UnexpectedCommandError(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")

    private fun onDeviceInfo(input: ReaderState, command: CroneCommand): ReaderState {
        var current = input
        /**
         * Any non-zero status makes the reader Invalid, whatever the current state, including
         * FetchingBatteryStats.
         */
        if (command.status != 0) {
            return DatecsReader.State.Invalid
        }
        val deviceInfo = command.toDeviceInfo()
        /**
         * Serial and software are required to build CardReaderInfo. A reply missing either one
         * marks the reader Invalid instead of creating a partial record.
         */
        if (deviceInfo.serial == null || deviceInfo.software == null) {
            return DatecsReader.State.Invalid
        }
        /**
         * Only Unknown builds a fresh reader record. FetchingBatteryStats takes the battery
         * percentage and moves on to card presence. In any other state the device info is ignored.
         */
        if (current is DatecsReader.State.Unknown) {
            // Used only when the reader reports no capabilities: magnetic, chip and printer are
            // on, while manual input and payment types are off.
            val capabilities = deviceInfo.capabilities ?: ReaderCapabilities(
                magReader = true,
                icReader = true,
                printer = true,
                manualInput = false,
                paymentTypes = false
            )
            current = DatecsReader.State.NotConfigured(
                CardReaderInfo(
                    model = ReaderModel.DatecsV1,
                    name = name,
                    color = ReaderColor.Unknown,
                    serial = deviceInfo.serial,
                    capabilities = capabilities,
                    firmwareVersion = deviceInfo.software
                )
            )
        } else if (current is DatecsReader.State.FetchingBatteryStats) {
            current = DatecsReader.State.FetchingCardPresenceStats(
                info = current.info,
                configuration = current.configuration,
                stats = current.stats.copy(batteryPercentage = deviceInfo.batteryState)
            )
        }
        return current
    }

    /**
     * The charging flag is recorded only in Ready and WaitingForAmount. In every other state the
     * event is dropped and the input is returned as is.
     */
    private fun onChargeStateChanged(input: ReaderState, isCharging: Boolean): ReaderState {
        var current = input
        if (current is DatecsReader.State.Ready) {
            current = DatecsReader.State.Ready(
                info = current.info,
                stats = current.stats.copy(
                    isCharging = isCharging
                ),
                configuration = current.configuration
            )
        } else if (current is DatecsReader.State.WaitingForAmount) {
            current = DatecsReader.State.WaitingForAmount(
                info = current.info,
                stats = current.stats.copy(
                    isCharging = isCharging
                ),
                configuration = current.configuration
            )
        }
        return current
    }

    private fun onDisplayText(input: ReaderState, command: CroneCommand): ReaderState {
        var current = input
        // A failed display command disconnects from every state, including the message-showing
        // ones below.
        if (command.status != 0) {
            return DatecsReader.State.Disconnecting
        }
        // Each transient state waits for the display acknowledgement to reach its settled
        // counterpart. A successful acknowledgement in any unlisted state leaves the state
        // unchanged.
        if (current is DatecsReader.State.ConfigurationStarting) {
            current = DatecsReader.State.ConfigurationStarted(
                info = current.info,
                configurationContext = current.configurationContext
            )
        } else if (current is DatecsReader.State.ConfigurationFailing) {
            current = DatecsReader.State.ConfigurationFailed(
                info = current.info,
                error = current.error
            )
        } else if (current is DatecsReader.State.SwitchingToReady) {
            current = DatecsReader.State.Ready(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration
            )
        } else if (current is DatecsReader.State.SwitchingToWaitingForAmount) {
            current = DatecsReader.State.WaitingForAmount(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration
            )
        } else if (current is DatecsReader.State.ShowingPaymentCanceledMessage) {
            current = DatecsReader.State.PaymentCanceledMessageShown(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = current.reason
            )
        } else if (current is DatecsReader.State.DisplayApprovedMessage) {
            current = DatecsReader.State.ShowingApprovedMessage(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        } else if (current is DatecsReader.State.ShowingThankYouMessage) {
            current = DatecsReader.State.ThankYouMessageShown(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        } else if (current is DatecsReader.State.SwitchingToUpdating) {
            current = DatecsReader.State.UpdateStarted(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration
            )
        } else if (current is DatecsReader.State.ShowingGratuityErrorMessage) {
            // A recorded failure overrides the message that was on screen, and the transaction is
            // declined with that failure. Null is passed as the fifth argument.
            current = if (current.failure != null) {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.failure
                )
            } else {
                DatecsReader.State.GratuityErrorMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    requestType = current.requestType,
                    error = current.error
                )
            }
        } else if (current is DatecsReader.State.ShowingWaitingForInstallmentMessage) {
            // Same rule as the gratuity message: a recorded failure turns the acknowledgement into
            // a decline instead of waiting for installment.
            current = if (current.failure != null) {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.failure
                )
            } else {
                DatecsReader.State.WaitingForInstallment(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    options = current.options
                )
            }
        } else if (current is DatecsReader.State.ShowingRemoveCardMessage) {
            current = DatecsReader.State.RemoveCardMessageShown(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        }
        return current
    }

    private fun onInitTransaction(current: ReaderState, command: CroneCommand): ReaderState {
        // Any state other than TransactionInitializing throws, before the status is even looked
        // at.
        if (current !is DatecsReader.State.TransactionInitializing) {
            throw UnexpectedCommandError(current, command)
        }
        // Status is checked before scheduledFailure, so a failed init reports
        // TransactionInitializationFailed even if a cancel was also pending.
        if (command.status != 0) {
            return DatecsReader.State.TransactionInitializationFailed(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction
            )
        }
        // A failure scheduled while initialization was in flight takes effect only once the reader
        // acknowledges. The transaction then cancels with that reason and shows no failure
        // message.
        if (current.scheduledFailure != null) {
            return DatecsReader.State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = current.scheduledFailure,
                showFailureMessage = false
            )
        }
        return DatecsReader.State.TransactionInitialized(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            descriptors = current.descriptors,
            context = current.context
        )
    }

    private fun onTransactionCanceled(current: ReaderState, command: CroneCommand): ReaderState {
        // On a cancel acknowledgement, an app-side PIN cancel returns to the matching PIN entry
        // state with the digits already counted. Only TransactionCanceling completes as a
        // cancellation, keeping its reason and showFailureMessage. Any other state throws.
        val state = when (current) {
            is DatecsReader.State.PinEntranceCanceledByApp -> {
                DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = current.digits,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                DatecsReader.State.OnlinePinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = current.digits,
                    transactionConfig = current.transactionConfig
                )
            }
            is DatecsReader.State.TransactionCanceling -> {
                DatecsReader.State.TransactionCanceled(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    reason = current.reason,
                    showFailureMessage = current.showFailureMessage
                )
            }
            else -> {
                throw UnexpectedCommandError(current, command)
            }
        }
        return state
    }

    private fun onPinEntranceStarted(current: ReaderState, command: CroneCommand): ReaderState {
        if (command.status != 0) {
            return DatecsReader.State.Disconnecting
        }
        // Every accepted start resets digits to 0. This includes a restart while already in
        // PinEntrance. After TransactionAuthBatchDone the PIN is entered online rather than
        // offline.
        val state = when (current) {
            is DatecsReader.State.TransactionInitialized -> {
                DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            is DatecsReader.State.TransactionAuthBatchDone -> {
                DatecsReader.State.OnlinePinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    transactionConfig = current.transactionConfig
                )
            }
            is DatecsReader.State.PinEntrance -> {
                DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            else -> {
                throw UnexpectedCommandError(current, command)
            }
        }
        return state
    }

    private fun onPinDigitEntered(current: ReaderState, command: CroneCommand): ReaderState {
        // A digit event must carry exactly one payload value. That value replaces the stored
        // digits rather than adding to it, so a lost event cannot throw the count off.
        if (command.status != 0 || command.size != 1) {
            return DatecsReader.State.Disconnecting
        }

        val digits = command.get(0)
        // App-cancelled PIN states keep counting digits while their cancel is pending, so the
        // count is correct if they return to PIN entry.
        val state = when (current) {
            is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = digits,
                descriptors = current.descriptors,
                context = current.context
            )
            is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.OnlinePinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = digits,
                transactionConfig = current.transactionConfig
            )
            is DatecsReader.State.PinEntranceCanceledByApp -> DatecsReader.State.PinEntranceCanceledByApp(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = digits,
                descriptors = current.descriptors,
                context = current.context
            )
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> DatecsReader.State.OnlinePinEntranceCanceledByApp(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = digits,
                transactionConfig = current.transactionConfig
            )
            else -> {
                throw UnexpectedCommandError(current, command)
            }
        }
        return state
    }

    private fun onPinEntranceCanceled(input: ReaderState, command: CroneCommand): ReaderState {
        var current = input
        if (command.status != 0) {
            return DatecsReader.State.Disconnecting
        }
        // Only the reader's own cancel moves PIN entry to a CanceledByReader state.
        // OnlinePinEntranceCanceledByApp and all other states are returned unchanged.
        if (current is DatecsReader.State.PinEntrance) {
            current = DatecsReader.State.PinEntranceCanceledByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                descriptors = current.descriptors,
                context = current.context
            )
        } else if (current is DatecsReader.State.OnlinePinEntrance) {
            current = DatecsReader.State.OnlinePinEntranceCanceledByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                transactionConfig = current.transactionConfig
            )
        } else if (current is DatecsReader.State.PinEntranceCanceledByApp) {
            // A cancel already requested by the app keeps the current state
        }
        return current
    }

    // Only the response to the pending command adds its data to the batch results
    private fun onConfigurationResponse(
        current: DatecsReader.State.ConfigurationBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // A null command means nothing is pending, so the response is dropped. Results are
        // appended in arrival order, one entry per matched response.
        return if (command != null && command.sequence == response.sequence) {
            DatecsReader.State.ConfigurationBatch(
                info = current.info,
                configurationContext = current.configurationContext,
                commands = current.commands,
                results = current.results + response.rawData(),
                context = current.context
            )
        } else current
    }

    private fun onFetchUpdateDescriptorsResponse(
        current: DatecsReader.State.FetchUpdateDescriptorsBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // Same sequence rule as the configuration batch. Unmatched or unsolicited responses leave
        // the state untouched.
        return if (command != null && command.sequence == response.sequence) {
            DatecsReader.State.FetchUpdateDescriptorsBatch(
                info = current.info,
                configuration = current.configuration,
                commands = current.commands,
                results = current.results + response.rawData(),
                context = current.context
            )
        } else current
    }

    private fun onUpdateBatchResponse(
        current: DatecsReader.State.UpdateBatching,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // A response whose sequence does not match the pending command is ignored before
        // updateStatus is checked, so a stray reply cannot trigger the assertion.
        return if (command != null && command.sequence == response.sequence) {
            val updateStatus = current.stats.updateStatus
            // Update responses are only valid while updateStatus is InProgress. Any other status
            // throws instead of dropping the response.
            if (updateStatus !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError("Not expected update state [$updateStatus] for current state [$current]")
            }
            val result = DatecsSoftwareUpdater.Status.InProgress(
                updateStatus.results + response.rawData(),
                updateStatus.commands,
                updateStatus.context
            )
            val stats = current.stats.copy(updateStatus = result)
            // While a transaction is attached, each matching update response returns the reader to
            // TransactionStarted. Without a transaction it stays in UpdateBatch.
            if (current.transaction != null) {
                DatecsReader.State.TransactionStarted(
                    info = current.info,
                    stats = stats,
                    configuration = current.configuration,
                    transaction = current.transaction
                )
            } else DatecsReader.State.UpdateBatch(
                info = current.info,
                stats = stats,
                configuration = current.configuration
            )
        } else current
    }

    private fun onFetchDescriptorsResponse(
        current: DatecsDescriptorsFetcherStates,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        return if (command != null && command.sequence == response.sequence) {
            // A canceled fetch still waits for the pending response to arrive. Only then does it
            // become a decline carrying the stored reason. Other descriptor-fetcher states pass
            // through unchanged.
            when (current) {
                is DatecsReader.State.FetchDescriptorsBatch -> DatecsReader.State.FetchDescriptorsBatch(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    commands = current.commands,
                    results = current.results + response.rawData()
                )
                is DatecsReader.State.FetchDescriptorsCanceled -> DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.reason
                )
                else -> current
            }
        } else current
    }
}
