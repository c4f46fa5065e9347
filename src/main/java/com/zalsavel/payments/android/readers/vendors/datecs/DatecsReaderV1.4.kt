package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/*
 * Reducers that map each Action onto the next ReaderState for the configuration,
 * transaction, gratuity, installment and transaction-authorizer flows.
 */
class DatecsReaderV1 internal constructor(
    private val state: com.zalsavel.android.commons.state.State<ReaderState>
) : DatecsReader {

    /**
     * One sequence per reader instance. Only the RequestGratuity and InitTransaction reducers draw
     * from it, taking one nextValue() for each Crone command they build. Reaching those branches
     * therefore consumes a sequence value.
     */
    private val sequence = SequenceNumberImpl()

    /**
     * Only a failed configuration can be reset to NotConfigured; the reader info is carried over.
     */
    private fun reduce(current: ReaderState, action: Action.SetNotConfiguredState): ReaderState =
        when (current) {
            is DatecsReader.State.ConfigurationFailed -> DatecsReader.State.NotConfigured(current.info)
            else -> current.throwIfConnected(action)
        }

    /**
     * Any state, including one mid-transaction, is replaced by Invalid once the transport is
     * reported invalid.
     */
    private fun reduce(current: ReaderState, @Suppress("UNUSED_PARAMETER") action: Action.InvalidTransport): ReaderState =
        DatecsReader.State.Invalid

    /**
     * The batch begins with an empty results list. It also carries the action's context alongside
     * the commands.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsBatch): ReaderState =
        when (current) {
            is DatecsReader.State.FetchUpdateDescriptors ->
                DatecsReader.State.FetchUpdateDescriptorsBatch(
                    current.info,
                    current.configuration,
                    action.commands,
                    emptyList(),
                    action.context
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * Completion is accepted from both the single and the batched descriptor fetch. The reader
     * stats are rebuilt from the reported status alone.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsDone): ReaderState =
        when (current) {
            is DatecsReader.State.FetchUpdateDescriptors ->
                DatecsReader.State.FetchingBatteryStats(
                    current.info,
                    current.configuration,
                    CardReaderStats.create(status = action.status)
                )
            is DatecsReader.State.FetchUpdateDescriptorsBatch ->
                DatecsReader.State.FetchingBatteryStats(
                    current.info,
                    current.configuration,
                    CardReaderStats.create(status = action.status)
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * A failure from either fetch variant moves to ConfigurationFailing with the action's error
     * and message.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsFailed): ReaderState =
        when (current) {
            is DatecsReader.State.FetchUpdateDescriptors ->
                DatecsReader.State.ConfigurationFailing(current.info, action.error, action.message)
            is DatecsReader.State.FetchUpdateDescriptorsBatch ->
                DatecsReader.State.ConfigurationFailing(current.info, action.error, action.message)
            else -> current.throwIfConnected(action)
        }

    /**
     * Any idle or update-related state can be preempted by a new transaction. The one exception is
     * UpdateBatching, where the running command is kept and the transaction is only recorded
     * alongside it.
     */
    private fun reduce(current: ReaderState, action: Action.StartTransaction): ReaderState =
        when (current) {
            is DatecsReader.State.Ready ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.WaitingForAmount ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.UpdateStarted ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.UpdateFailed ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.UpdateBatch ->
                DatecsReader.State.TransactionStarted(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction
                )
            is DatecsReader.State.UpdateBatching ->
                DatecsReader.State.UpdateBatching(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.command,
                    action.transaction
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * Descriptor fetching needs the final amount first. The batch starts with no collected
     * results.
     */
    private fun reduce(current: ReaderState, action: Action.DescriptorFetcherBatch): ReaderState =
        when (current) {
            is DatecsReader.State.HasFinalAmount ->
                DatecsReader.State.FetchDescriptorsBatch(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.commands,
                    emptyList()
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * The configuration and transaction from HasFinalAmount are kept. No transaction config exists
     * yet, so the decline carries null for it.
     */
    private fun reduce(current: ReaderState, action: Action.DescriptorFetcherFailed): ReaderState =
        when (current) {
            is DatecsReader.State.HasFinalAmount ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    reject = action.reason
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * If the descriptor fetch was canceled meanwhile, the fetched descriptors are discarded. The
     * decline uses the cancel's reason, not anything from this action.
     */
    private fun reduce(current: ReaderState, action: Action.SetHasDescriptors): ReaderState =
        when (current) {
            is DatecsReader.State.FetchDescriptorsCanceled ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    reject = current.reason
                )
            is DatecsReader.State.FetchDescriptorsBatch ->
                DatecsReader.State.HasDescriptors(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    action.descriptors
                )
            else -> current.throwIfConnected(action)
        }

    private fun reduce(current: ReaderState, action: Action.RequestGratuity): ReaderState =
        when (current) {
            is TransactionReaderStates ->
                when (current.transaction.id) {
                    // Only a gratuity request for the transaction already in progress is acted on.
                    // A request for another id, or arriving in a non-transaction state, returns
                    // the current state unchanged rather than being handed to throwIfConnected.
                    action.transaction.id -> when (current) {
                        is DatecsReader.State.TransactionStarted ->
                            DatecsReader.State.WaitingForGratuity(
                                current.info,
                                current.stats,
                                current.configuration,
                                action.transaction,
                                action.requestType,
                                action.command.toCroneCommand(sequence.nextValue())
                            )
                        is DatecsReader.State.GratuityErrorMessageShown ->
                            DatecsReader.State.WaitingForGratuity(
                                current.info,
                                current.stats,
                                current.configuration,
                                action.transaction,
                                action.requestType,
                                action.command.toCroneCommand(sequence.nextValue())
                            )
                        is DatecsReader.State.TransactionDeclined -> current
                        is TransactionReaderStates.Failing -> current
                        is TransactionReaderStates.Completed -> current
                        else -> current.throwIfConnected(action)
                    }
                    else -> current
                }
            else -> current
        }

    /**
     * Unlike RequestGratuity, a mismatched transaction id here is not ignored. It falls through to
     * throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.FailGratuity): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionStarted ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        reject = action.reason
                    )
                    else -> current.throwIfConnected(action)
                }
            is DatecsReader.State.GratuityProvided ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        reject = action.reason
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * The new state takes action.transaction rather than current.transaction, so any amount change
     * carried by the action replaces the stored one.
     */
    private fun reduce(current: ReaderState, action: Action.SetGratuityValue): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionStarted ->
                when (current.transaction.id) {
                    action.transaction.id -> DatecsReader.State.HasGratuityValue(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.transaction
                    )
                    else -> current.throwIfConnected(action)
                }
            is DatecsReader.State.GratuityProvided ->
                when (current.transaction.id) {
                    action.transaction.id -> DatecsReader.State.HasGratuityValue(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.transaction
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * The error state keeps the requestType from GratuityProvided together with the action's error
     * and message.
     */
    private fun reduce(current: ReaderState, action: Action.ShowGratuityErrorMessage): ReaderState =
        when (current) {
            is DatecsReader.State.GratuityProvided ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.ShowingGratuityErrorMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.requestType,
                        action.error,
                        action.message
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * Installment handling only follows a gratuity value. A failure declines with a null
     * transaction config.
     */
    private fun reduce(current: ReaderState, action: Action.FailInstallment): ReaderState =
        when (current) {
            is DatecsReader.State.HasGratuityValue ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        reject = action.reason
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * The message state starts with null as its last field; the options and message come from the
     * action.
     */
    private fun reduce(current: ReaderState, action: Action.WaitForInstallment): ReaderState =
        when (current) {
            is DatecsReader.State.HasGratuityValue ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.ShowingWaitingForInstallmentMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.options,
                        action.message,
                        null
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * A selection is accepted only from WaitingForInstallment, not while the waiting message is
     * still being shown.
     */
    private fun reduce(current: ReaderState, action: Action.SelectInstallment): ReaderState =
        when (current) {
            is DatecsReader.State.WaitingForInstallment ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.InstallmentSelected(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.option
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * The final amount can follow either the gratuity step directly or an installment choice. In
     * both cases the transaction from the action replaces the stored one.
     */
    private fun reduce(current: ReaderState, action: Action.SetFinalAmount): ReaderState =
        when (current) {
            is DatecsReader.State.HasGratuityValue ->
                when (current.transaction.id) {
                    action.transaction.id -> DatecsReader.State.HasFinalAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.transaction
                    )
                    else -> current.throwIfConnected(action)
                }
            is DatecsReader.State.InstallmentSelected ->
                when (current.transaction.id) {
                    action.transaction.id -> DatecsReader.State.HasFinalAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        action.transaction
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * Initialisation needs descriptors. The reader command is numbered here from the shared
     * sequence, and the action's context is stored with it.
     */
    private fun reduce(current: ReaderState, action: Action.InitTransaction): ReaderState =
        when (current) {
            is DatecsReader.State.HasDescriptors ->
                DatecsReader.State.TransactionFetchingCardState(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.descriptors,
                    action.context,
                    action.command.toCroneCommand(sequence.nextValue())
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * Authorization is requested only after the reader confirmed the transaction. The config and
     * response come from the action.
     */
    private fun reduce(current: ReaderState, action: Action.RequestAuth): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionConfirmedByReader ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionAuthRequired(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.config,
                        action.response
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * When the reader itself canceled, the response still goes to validation, with autoValidation
     * false.
     */
    private fun reduce(current: ReaderState, action: Action.RequestValidation): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionCanceledByReader ->
                when (current.transaction.id) {
                    action.id -> DatecsReader.State.TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.config,
                        action.response,
                        autoValidation = false
                    )
                    else -> current.throwIfConnected(action)
                }
            else -> current.throwIfConnected(action)
        }

    /**
     * Failure is accepted both before initialisation completes and from
     * TransactionInitializationFailed. Either way the decline uses the action's reason and a null
     * transaction config.
     */
    private fun reduce(current: ReaderState, action: Action.InitTransactionFailed): ReaderState =
        when (current) {
            is DatecsReader.State.HasDescriptors ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    reject = action.reason
                )
            is DatecsReader.State.TransactionInitializationFailed ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    reject = action.reason
                )
            else -> current.throwIfConnected(action)
        }

    /**
     * Like the authorizer failure reducer, this ignores a mismatched id or an unexpected state
     * instead of calling throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerBatch): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionAuthCanceled ->
                when (current.transaction.id) {
                    // After an auth cancel, validation runs on the raw data of the cancel event as
                    // a one-element response list. autoValidation is false.
                    action.id -> DatecsReader.State.TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.transactionConfig,
                        response = listOf(current.event.rawData()),
                        autoValidation = false
                    )
                    else -> current
                }
            is DatecsReader.State.TransactionAuthRequired ->
                when (current.transaction.id) {
                    // A new batch starts with empty results and events.
                    // TransactionAuthorizerRunCommand then moves it into
                    // TransactionAuthBatchWaiting one command at a time.
                    action.id -> DatecsReader.State.TransactionAuthBatch(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        action.transactionConfig,
                        action.commands,
                        emptyList(),
                        emptyList()
                    )
                    else -> current
                }
            else -> current
        }

    /**
     * A command can be dispatched from a fresh batch or from standby between commands. The
     * commands, results and events gathered so far are carried over unchanged.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand
    ): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionAuthBatch ->
                DatecsReader.State.TransactionAuthBatchWaiting(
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
            is DatecsReader.State.TransactionAuthBatchStandby ->
                DatecsReader.State.TransactionAuthBatchWaiting(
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
            else -> current.throwIfConnected(action)
        }

    /**
     * Only authorizer states of the same transaction react; a stale id or any other state leaves
     * the state untouched instead of reaching throwIfConnected. If the reader already stopped the
     * transaction, the transaction is declined at once. Otherwise it goes through
     * TransactionCanceling first, so the reader is stopped before a decline is recorded.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerFailed): ReaderState =
        when (current) {
            is TransactionAuthorizerState ->
                when (current.transaction.id) {
                    action.id -> when (current) {
                        is DatecsReader.State.TransactionAuthRequired ->
                            when (current.isTxStopped) {
                                true -> DatecsReader.State.TransactionDeclined(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    current.transaction,
                                    current.transactionConfig,
                                    reject = action.reason
                                )
                                // The true and null passed here match those in the generic cancel
                                // branch below.
                                false -> DatecsReader.State.TransactionCanceling(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    current.transaction,
                                    action.reason,
                                    true,
                                    null
                                )
                            }
                        is DatecsReader.State.TransactionAuthCanceled ->
                            DatecsReader.State.TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.transactionConfig,
                                reject = action.reason
                            )
                        else -> DatecsReader.State.TransactionCanceling(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            action.reason,
                            true,
                            null
                        )
                    }
                    else -> current
                }
            else -> current
        }

    /**
     * A repeated done action, or one arriving during online PIN entry, keeps the current state.
     * This makes it idempotent there rather than passing it to throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerBatchDone): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionAuthBatch ->
                DatecsReader.State.TransactionAuthBatchDone(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig
                )
            is DatecsReader.State.TransactionAuthBatchStandby ->
                DatecsReader.State.TransactionAuthBatchDone(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig
                )
            is DatecsReader.State.OnlinePinEntrance ->
                current
            is DatecsReader.State.TransactionAuthBatchDone ->
                current
            else -> current.throwIfConnected(action)
        }

}
