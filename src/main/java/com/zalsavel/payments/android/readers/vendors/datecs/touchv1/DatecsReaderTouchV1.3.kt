package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.SequenceNumberImpl
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/**
 * Reader state machine for this device. Each overload is a pure transition, apart from the
 * sequence numbers it reads.
 */
internal class DatecsReaderTouchV1(
) : DatecsReader {
    /**
     * A single counter for this reader instance. Each toCroneCommand call takes the next value,
     * and only inside a branch that actually transitions, so ignored or rejected actions never use
     * up a sequence number.
     */
    private val sequence = SequenceNumberImpl()

    // Reducer overloads: each maps one reader action onto the next state, keeps the current
    // state, or defers to throwIfConnected when the current state does not accept that action.
    private fun ReaderState.reduce(action: Action.ConfigurationBatch) = when (this) {
        is State.ConfigurationStarted -> State.ConfigurationBatch(
                info = info,
                configurationContext = configurationContext,
                expectedResponseCommands = action.commands,
                receivedResponseStatuses = listOf(),
                context = action.context
        )
        is State.ConfigurationResult -> State.ConfigurationBatch(
                info = info,
                configurationContext = configurationContext,
                expectedResponseCommands = action.commands,
                receivedResponseStatuses = listOf(),
                context = action.context
        )
        else -> this
    }

    /**
     * The collected receivedResponseStatuses are not carried over. Only action.result reaches
     * ConfigurationResult.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationBatchResult) =
        when (this) {
            is State.ConfigurationBatch -> State.ConfigurationResult(
                    info = info,
                    configurationContext = configurationContext,
                    result = action.result,
                    context = action.context
            )
            else -> throwIfConnected(this, action)
        }


    /**
     * Only ConfigurationResult advances. configurationContext and context are not carried into
     * ConfigurationCommunicationFinished. Any other state stays unchanged rather than reaching
     * throwIfConnected.
     */
    private fun ReaderState.reduce(action: Action.FinishConfigurationCommand) =
        when (this) {
            is State.ConfigurationResult -> State.ConfigurationCommunicationFinished(
                    info = info,
                    namedCommands = action.namedCommands,
                    softwareUpdate = action.softwareUpdate,
                    pinByPassSupport = action.pinByPassSupport
            )
            else -> this
        }

    /**
     * Only the four configuration states move to ConfigurationFailing. Every other state,
     * including ConfigurationFailing itself, stays as it is, so a later failure never overwrites
     * the first reason.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationFailed) = when (this) {
        is State.ConfigurationStarted -> State.ConfigurationFailing(
                info = info,
                failReason = action.error,
                message = action.message
        )
        is State.ConfigurationBatch -> State.ConfigurationFailing(
                info = info,
                failReason = action.error,
                message = action.message
        )
        is State.ConfigurationCommunicationFinished -> State.ConfigurationFailing(
                info = info,
                failReason = action.error,
                message = action.message
        )
        is State.ConfigurationResult  -> State.ConfigurationFailing(
                info = info,
                failReason = action.error,
                message = action.message
        )
        else -> this
    }

    /**
     * ConfigurationStarted may go straight to fetching update descriptors without any
     * configuration batch.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationDone) = when (this) {
        is State.ConfigurationCommunicationFinished -> State.FetchUpdateDescriptors(info, action.configuration)
        is State.ConfigurationStarted -> State.FetchUpdateDescriptors(info, action.configuration)
        else -> this
    }

    /**
     * This is accepted only once failing has settled into ConfigurationFailed.
     * ConfigurationFailing itself is not accepted.
     */
    private fun ReaderState.reduce(action: Action.SetNotConfiguredState) = when (this) {
        is State.ConfigurationFailed -> State.NotConfigured(info = info)
        else -> throwIfConnected(this, action)
    }

    // Applies in any state
    private fun ReaderState.reduce(@Suppress("UNUSED_PARAMETER") action: Action.InvalidTransport) =
            State.Invalid

    /**
     * Only FetchUpdateDescriptors accepts a batch. A second batch while one is running goes to
     * throwIfConnected.
     */
    private fun ReaderState.reduce(action: Action.UpdateDescriptorsBatch) =
            when (this) {
                is State.FetchUpdateDescriptors -> State.FetchUpdateDescriptorsBatch(
                        commands = action.commands,
                        receivedResponseStatuses = listOf(),
                        context = action.context,
                        info = info,
                        configuration = configuration
                )
                else -> throwIfConnected(this, action)
            }

    /**
     * Stats are built from the status in this action. The batch's received statuses are not used.
     */
    private fun ReaderState.reduce(action: Action.UpdateDescriptorsDone) = when (this) {
        is State.FetchUpdateDescriptors -> State.FetchingBatteryStats(
                info = info,
                configuration = configuration,
                stats = CardReaderStats.create(status = action.status)
        )
        is State.FetchUpdateDescriptorsBatch -> State.FetchingBatteryStats(
                info = info,
                configuration = configuration,
                stats = CardReaderStats.create(status = action.status)
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Update descriptor failures join the configuration failure path, so they end in
     * ConfigurationFailing.
     */
    private fun ReaderState.reduce(action: Action.UpdateDescriptorsFailed) = when (this) {
        is State.FetchUpdateDescriptors -> State.ConfigurationFailing(
                info = info,
                failReason = action.error,
                message = action.message
        )
        is State.FetchUpdateDescriptorsBatch -> State.ConfigurationFailing(
                info = info,
                failReason = action.error,
                message = action.message
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * UpdateBatching stays UpdateBatching and keeps its in-flight command, only recording the new
     * transaction. Every other accepted state starts the transaction straight away.
     */
    private fun ReaderState.reduce(action: Action.StartTransaction) = when (this) {
        is State.Ready -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.WaitingForAmount -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.UpdateStarted -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.UpdateFailed -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.UpdateBatch -> State.TransactionStarted(
                info,
                stats,
                configuration,
                action.transaction
        )
        is State.UpdateBatching -> State.UpdateBatching(
                info,
                stats,
                configuration,
                command,
                action.transaction
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Each batch starts with an empty status list.
     */
    private fun ReaderState.reduce(action: Action.DescriptorFetcherBatch) = when (this) {
        is State.HasFinalAmount -> State.FetchDescriptorsBatch(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                expectedResponseCommands = action.commands,
                receivedResponseStatuses = listOf()
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * A descriptor fetch failure declines at once with no result code.
     */
    private fun ReaderState.reduce(action: Action.DescriptorFetcherFailed) = when (this) {
        is State.HasFinalAmount -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = action.reason,
                resultCode = null
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * If the fetch was cancelled while in flight, the descriptors that arrive are dropped and the
     * transaction is declined with the reason stored at cancel time.
     */
    private fun ReaderState.reduce(action: Action.SetHasDescriptors) = when (this) {
        is State.FetchDescriptorsCanceled -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = reason,
                resultCode = null
        )
        is State.FetchDescriptorsBatch -> State.HasDescriptors(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                descriptors = action.descriptors
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * The transaction id check runs before the state match, so a request for another transaction,
     * or one arriving outside any transaction state, keeps the current state instead of reaching
     * throwIfConnected. Gratuity states are built from action.transaction, not the stored one.
     */
    private fun ReaderState.reduce(action: Action.RequestGratuity): ReaderState {
        // Requests for other transactions or outside a transaction keep the current state
        if (this !is TransactionReaderStates || transaction.id != action.transaction.id) return this
        // Reached only when the action is for the current transaction.
        return when (this) {
            is State.TransactionStarted -> State.WaitingForGratuity(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = action.transaction,
                    requestType = action.requestType,
                    command = action.command.toCroneCommand(sequence.nextValue())
            )
            is State.GratuityErrorMessageShown -> State.WaitingForGratuity(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = action.transaction,
                    requestType = action.requestType,
                    command = action.command.toCroneCommand(sequence.nextValue())
            )
            is State.TransactionDeclined -> this // Just ignore this
            // An already failing or completed transaction ignores the request too
            is TransactionReaderStates.Failing -> this
            is TransactionReaderStates.Completed -> this
            else -> throwIfConnected(this, action)
        }
    }

    /**
     * Unlike RequestGratuity, a mismatched transaction id here is not ignored. It falls through to
     * throwIfConnected.
     */
    private fun ReaderState.reduce(action: Action.FailGratuity) = when {
        (this is State.TransactionStarted) && transaction.id == action.id -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = action.reason,
                resultCode = null
        )
        (this is State.GratuityProvided) && transaction.id == action.id -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = action.reason,
                resultCode = null
        )
        else                                                            -> throwIfConnected(this, action)
    }

    /**
     * action.transaction replaces the stored transaction, so the amounts it carries become
     * current.
     */
    private fun ReaderState.reduce(action: Action.SetGratuityValue) = when {
        (this is State.TransactionStarted) && transaction.id == action.transaction.id -> State.HasGratuityValue(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = action.transaction
        )
        (this is State.GratuityProvided) && transaction.id == action.transaction.id -> State.HasGratuityValue(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = action.transaction
        )
        else -> throwIfConnected(this, action)
    }

    private fun ReaderState.reduce(action: Action.ShowGratuityErrorMessage) = when {
        // requestType is kept from GratuityProvided, along with the action's error and message.
        this is State.GratuityProvided && transaction.id == action.id -> State.ShowingGratuityErrorMessage(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                requestType = requestType,
                error = action.error,
                message = action.message
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Only HasGratuityValue with a matching id can decline on an installment failure.
     */
    private fun ReaderState.reduce(action: Action.FailInstallment) = when {
        (this is State.HasGratuityValue) && transaction.id == action.id -> State.TransactionDeclined(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                reason = action.reason,
                resultCode = null
        )
        else -> throwIfConnected(this, action)
    }

    private fun ReaderState.reduce(action: Action.WaitForInstallment) = when {
        // extra always starts as null.
        this is State.HasGratuityValue && transaction.id == action.id -> State.ShowingWaitingForInstallmentMessage(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                options = action.options,
                message = action.message,
                extra = null
        )
        else -> throwIfConnected(this, action)
    }

    private fun ReaderState.reduce(action: Action.SelectInstallment) = when {
        // The id must match. The chosen option comes from the action.
        this is State.WaitingForInstallment && transaction.id == action.id -> State.InstallmentSelected(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                option = action.option
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * The installment option chosen in InstallmentSelected is not carried into HasFinalAmount.
     * action.transaction replaces the stored transaction.
     */
    private fun ReaderState.reduce(action: Action.SetFinalAmount) = when {
        (this is State.HasGratuityValue) && transaction.id == action.transaction.id -> State.HasFinalAmount(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = action.transaction
        )
        (this is State.InstallmentSelected) && transaction.id == action.transaction.id -> State.HasFinalAmount(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = action.transaction
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Reads a new sequence number for the command. Descriptors come from the current state, and
     * context comes from the action.
     */
    private fun ReaderState.reduce(action: Action.InitTransaction) = when (this) {
        is State.HasDescriptors -> State.TransactionFetchingCardState(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                descriptors = descriptors,
                context = action.context,
                command = action.command.toCroneCommand(sequence.nextValue())
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * descriptors and context come from SelectPaymentApp. Only the command is new, and it reads a
     * new sequence number.
     */
    private fun ReaderState.reduce(action: Action.SelectExtApp) = when {
        this is State.SelectPaymentApp && transaction.id == action.id -> State.SelectingPaymentApp(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                command = action.command.toCroneCommand(sequence.nextValue()),
                descriptors = descriptors,
                context = context
        )
        else -> throwIfConnected(this, action)
    }

    /**
     * Accepted only from TransactionConfirmedByReader. The auth config and the reader's TLV
     * response both come from the action.
     */
    private fun ReaderState.reduce(action: Action.RequestAuth) = when (this) {
        is State.TransactionConfirmedByReader -> when {
            // A mismatched id goes to throwIfConnected, the same as a wrong state.
            transaction.id == action.id -> State.TransactionAuthRequired(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = transaction,
                    authInfo = action.config,
                    tlvList = action.response
            )
            else -> throwIfConnected(this, action)
        }
        else -> throwIfConnected(this, action)
    }

    /**
     * Accepted only from TransactionCanceledByReader with a matching id. validated always starts
     * as false.
     */
    private fun ReaderState.reduce(action: Action.RequestValidation) = when (this) {
        is State.TransactionCanceledByReader -> when {
            // A mismatched id goes to throwIfConnected, the same as a wrong state.
            transaction.id == action.id -> State.TransactionValidating(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = transaction,
                    validationInfo = action.config,
                    tlvList = action.response,
                    validated = false
            )
            else -> throwIfConnected(this, action)
        }
        else -> throwIfConnected(this, action)
    }
}
