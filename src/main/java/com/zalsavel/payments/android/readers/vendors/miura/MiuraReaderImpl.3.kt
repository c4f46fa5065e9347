package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.miura.command.RequestContainer
import com.zalsavel.payments.android.readers.vendors.miura.command.toMiuraContainer

internal class MiuraReaderImpl(
    private val loop: EventsLoop,
    private val _state: MutableState<ReaderState>,
    private val logger: Log,
    override val state: com.zalsavel.android.commons.state.State<ReaderState>
) : MiuraReader {

    /**
     * The message names both the action and the state it arrived in.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * Runs inside `_state.update`: the reducer's return value becomes the new state, and each
     * transition is logged as old -> new with the action.
     */
    private fun action(b: Action) = _state.update {
        val state = it.reduce(b)
        logger.d("State: $it -> $state. Action: $b")
        state
    }

    /**
     * Defers the action to the events loop, so transitions run one at a time in the order they
     * were posted.
     */
    private fun post(b: Action) = loop.post { action(b) }

    @Suppress("UsePropertyAccessSyntax")
    internal fun ReaderState.reduce(action: Action): ReaderState = when (action) {
        is Action.Connect -> reduce(action)
        is Action.Disconnect -> reduce(action)
        is Action.TransportReady -> reduce(action)
        is Action.TransportDisconnected -> reduce(action)
        is Action.CommandTimeout -> reduce(action)
        is Action.CommandNotSent -> reduce(action)
        is Action.Request -> reduce(action)
        is Action.Response -> reduce(action)
        is Action.InvalidTransport -> reduce(action)
        is Action.FetchKeyStatus -> reduce(action)
        is Action.StartKeyInjection -> reduce(action)
        is Action.SetKeyInjectionBatch -> reduce(action)
        is Action.RunKeyInjectionCommand -> reduce(action)
        is Action.SetKeyInjectionBatchResult -> reduce(action)
        is Action.SetKeyIsValid -> reduce(action)
        is Action.SetInjectionFailed -> reduce(action)
        is Action.ConfigurationBatch -> reduce(action)
        is Action.SetNotConfiguredState -> reduce(action)
        is Action.ConfigurationBatchResult -> reduce(action)
        is Action.FinishConfiguration -> reduce(action)
        is Action.ConfigurationStart -> reduce(action)
        is Action.ConfigurationDone -> reduce(action)
        is Action.ConfigurationFailed -> reduce(action)
        is Action.SetReady -> reduce(action)
        is Action.SetWaitingForAmount -> reduce(action)
        is Action.StartTransaction -> reduce(action)
        is Action.CancelTransaction -> reduce(action)
        is Action.TransactionApproved -> reduce(action)
        is Action.RequestCard -> reduce(action)
        is Action.RequestCardTimeout -> reduce(action)
        is Action.WaitForCard -> reduce(action)
        is Action.SetHasDescriptors -> reduce(action)
        is Action.FailDescriptorsFetching -> reduce(action)
        is Action.ShowReadingCardMessage -> reduce(action)
        is Action.SetGratuityValue -> reduce(action)
        is Action.FailInstallment -> reduce(action)
        is Action.WaitForInstallment -> reduce(action)
        is Action.SelectInstallment -> reduce(action)
        is Action.SetFinalAmount -> reduce(action)
        is Action.TransactionFetchSoftwareInfo -> reduce(action)
        is Action.TransactionFetchHardwareInfo -> reduce(action)
        is Action.TransactionFetchBatteryInfo -> reduce(action)
        is Action.EmvTransactionStart -> reduce(action)
        is Action.StartSwipeTransaction -> reduce(action)
        is Action.TransactionInitFail -> reduce(action)
        is Action.ShowAuthMessage -> reduce(action)
        is Action.SkipOnlineAuth -> reduce(action)
        is Action.TransactionAuthorizerFailed -> reduce(action)
        is Action.TransactionAuthorizerBatch -> reduce(action)
        is Action.TransactionAuthorizerBatchDone -> reduce(action)
        is Action.TransactionAuthorizerRunCommand -> reduce(action)
        is Action.WaitingAbortTimeout -> reduce(action)
        is Action.CheckOnlinePin -> reduce(action)
        is Action.RunOnlinePinCommand -> reduce(action)
        is Action.OnlinePinDone -> reduce(action)
        is Action.SetTransactionValidated -> reduce(action)
        is Action.TransactionValidationRestart -> reduce(action)
        is Action.SetValidationFailed -> reduce(action)
        is Action.TransactionRequireSignature -> reduce(action)
        is Action.TransactionSignatureCollected -> reduce(action)
        is Action.TransactionSignatureFailed -> reduce(action)
        is Action.ShowApprovedMessage -> reduce(action)
        is Action.SetApprovedMessageShown -> reduce(action)
        is Action.GetCardStatus -> reduce(action)
        is Action.ShowRemoveCardMessage -> reduce(action)
        is Action.RemoveCard -> reduce(action)
        is Action.ShowThankYouMessage -> reduce(action)
        is Action.ShowPaymentCanceledMessage -> reduce(action)
        is Action.CompleteTransaction -> reduce(action)
        is Action.StopTransaction -> reduce(action)
    }

    /**
     * Connect is accepted only from Initial or Disconnected. Any other state ignores it, so a
     * repeated Connect has no effect.
     */
    private fun ReaderState.reduce(action: Action.Connect): ReaderState = when (this) {
        is ReaderState.Initial,
        is ReaderState.Disconnected -> MiuraReader.State.AttachedToTransport
        else -> this
    }

    private fun ReaderState.reduce(action: Action.TransportReady): ReaderState = when (this) {
        // Connecting is matched by equality, and any other state ignores TransportReady.
        MiuraReader.State.Connecting -> MiuraReader.State.UnknownHardware
        else -> this
    }

    /**
     * A key status fetch may start from NoKeyInjected or after a failed injection, so a failure
     * can be retried.
     */
    private fun ReaderState.reduce(action: Action.FetchKeyStatus): ReaderState = when (this) {
        is MiuraReader.State.NoKeyInjected -> MiuraReader.State.FetchingKeyStatus(info)
        is MiuraReader.State.KeyInjectionFailed -> MiuraReader.State.FetchingKeyStatus(info)
        else -> throwIfConnected(action)
    }

    /**
     * A valid key, whether from a status check or a finished injection batch, leads to
     * NotConfigured, which is where configuration starts.
     */
    private fun ReaderState.reduce(action: Action.SetKeyIsValid): ReaderState = when (this) {
        is MiuraReader.State.InjectedKeyState -> MiuraReader.State.NotConfigured(info)
        is MiuraReader.State.KeyInjectionBatchResult -> MiuraReader.State.NotConfigured(info)
        else -> throwIfConnected(action)
    }

    private fun ReaderState.reduce(action: Action.StartKeyInjection): ReaderState = when (this) {
        is MiuraReader.State.InjectedKeyState -> {
            // The action's message is wrapped in a DisplayText command and packed into the
            // container that KeyInjectionStarting holds.
            val command = MiuraReader.Command.DisplayText(action.message)
            MiuraReader.State.KeyInjectionStarting(info, action.config, command.toMiuraContainer())
        }
        else -> throwIfConnected(action)
    }

    /**
     * Reachable from KeyInjectionStarted and from a previous batch's result, so batches can follow
     * one another. The results always start empty for the new batch.
     */
    private fun ReaderState.reduce(action: Action.SetKeyInjectionBatch): ReaderState = when (this) {
        is MiuraReader.State.KeyInjectionStarted -> MiuraReader.State.KeyInjectionBatch(
            info,
            action.config,
            action.commands,
            emptyList()
        )
        is MiuraReader.State.KeyInjectionBatchResult -> MiuraReader.State.KeyInjectionBatch(
            info,
            action.config,
            action.commands,
            emptyList()
        )
        else -> throwIfConnected(action)
    }

    private fun ReaderState.reduce(action: Action.RunKeyInjectionCommand): ReaderState = when (this) {
        is MiuraReader.State.KeyInjectionBatch -> {
            // The backend command is built and repacked into a container. Config, commands and
            // results from the running batch carry over unchanged, so the waiting state can return
            // to the same batch.
            RequestContainer.repackFromBackendCommand(action.command.build())
                .let { container ->
                    MiuraReader.State.WaitingKeyInjectionCommand(
                        info,
                        config,
                        commands,
                        results,
                        container
                    )
                }
        }
        else -> throwIfConnected(action)
    }

    /**
     * Only a running batch accepts results. Config is taken from the action, not the current
     * state.
     */
    private fun ReaderState.reduce(action: Action.SetKeyInjectionBatchResult): ReaderState =
        when (this) {
            is MiuraReader.State.KeyInjectionBatch -> MiuraReader.State.KeyInjectionBatchResult(
                info,
                action.config,
                action.results
            )
            else -> throwIfConnected(action)
        }

    /**
     * Only a started injection or a batch result can fail. The reader info is kept and the
     * action's error is stored.
     */
    private fun ReaderState.reduce(action: Action.SetInjectionFailed): ReaderState = when (this) {
        is MiuraReader.State.KeyInjectionStarted -> MiuraReader.State.KeyInjectionFailed(
            info,
            action.error
        )
        is MiuraReader.State.KeyInjectionBatchResult -> MiuraReader.State.KeyInjectionFailed(
            info,
            action.error
        )
        else -> throwIfConnected(action)
    }

    // Transaction states keep their data and only record that the transport went away
    private fun ReaderState.reduce(action: Action.TransportDisconnected): ReaderState =
        when (this) {
            // Losing the transport before the reader is ready drops back to Connecting, so a later
            // TransportReady can move on to UnknownHardware. In the validation and signature
            // states the data is kept and the trailing flag is set to true. An approved
            // transaction becomes TransactionCompletedDetachedFromReader. Every other state,
            // Disconnecting included, ends in Disconnected.
            MiuraReader.State.AttachedToTransport -> MiuraReader.State.Connecting
            is MiuraReader.State.TransactionValidating ->
                MiuraReader.State.TransactionValidating(
                    info,
                    stats,
                    configuration,
                    transaction,
                    transactionConfig,
                    response,
                    true
                )
            is MiuraReader.State.TransactionValidated ->
                MiuraReader.State.TransactionValidated(
                    info,
                    stats,
                    configuration,
                    transaction,
                    transactionConfig,
                    payload,
                    true
                )
            is MiuraReader.State.SignatureCollected ->
                MiuraReader.State.SignatureCollected(
                    info,
                    stats,
                    configuration,
                    transaction,
                    transactionConfig,
                    merchantInfo,
                    payload,
                    signature,
                    true
                )
            is MiuraReader.State.TransactionApproved ->
                MiuraReader.State.TransactionCompletedDetachedFromReader(
                    info,
                    stats,
                    configuration,
                    transaction,
                    transactionConfig,
                    payload
                )
            else -> MiuraReader.State.Disconnected
        }

    /**
     * Idempotent: a second Disconnect while already disconnecting or disconnected keeps the
     * current state.
     */
    private fun ReaderState.reduce(action: Action.Disconnect): ReaderState = when (this) {
        is ReaderState.Disconnected, is ReaderState.Disconnecting -> this
        else -> MiuraReader.State.Disconnecting
    }

    /**
     * Any state other than Disconnected, Disconnecting included, goes to Disconnecting. A repeated
     * timeout therefore re-enters Disconnecting rather than being ignored.
     */
    private fun ReaderState.reduce(action: Action.CommandTimeout): ReaderState = when (this) {
        is ReaderState.Disconnected -> this
        else -> MiuraReader.State.Disconnecting
    }

    /**
     * Same rule as CommandTimeout: a command that was never sent tears the connection down.
     */
    private fun ReaderState.reduce(action: Action.CommandNotSent): ReaderState = when (this) {
        is ReaderState.Disconnected -> this
        else -> MiuraReader.State.Disconnecting
    }

    /**
     * Each new batch starts with an empty result list. States that don't expect a batch are left
     * unchanged rather than passed to throwIfConnected.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationBatch): ReaderState =
        when (this) {
            is MiuraReader.State.ConfigurationStarted -> MiuraReader.State.ConfigurationBatch(
                info,
                configurationContext,
                action.commands,
                action.context,
                emptyList()
            )
            is MiuraReader.State.ConfigurationResult -> MiuraReader.State.ConfigurationBatch(
                info,
                configurationContext,
                action.commands,
                action.context,
                emptyList()
            )
            else -> this
        }

    private fun ReaderState.reduce(action: Action.ConfigurationBatchResult): ReaderState =
        when (this) {
            is MiuraReader.State.ConfigurationBatch -> {
                // The configuration context is kept, and the action's result and context replace
                // the batch.
                MiuraReader.State.ConfigurationResult(
                    info,
                    configurationContext,
                    action.result,
                    action.context
                )
            }
            else -> throwIfConnected(action)
        }

    /**
     * Only a configuration result can finish. The named commands, PIN bypass support and software
     * update from the action replace the batch data.
     */
    private fun ReaderState.reduce(action: Action.FinishConfiguration): ReaderState =
        when (this) {
            is MiuraReader.State.ConfigurationResult ->
                MiuraReader.State.ConfigurationFinished(
                    info,
                    action.namedCommands,
                    action.pinByPassSupport,
                    action.softwareUpdate
                )
            else -> this
        }

    /**
     * A failure from any of the four configuration stages goes to ConfigurationFailing. Other
     * states ignore it.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationFailed): ReaderState =
        when (this) {
            is MiuraReader.State.ConfigurationBatch -> MiuraReader.State.ConfigurationFailing(info, action.error, action.message)
            is MiuraReader.State.ConfigurationFinished -> MiuraReader.State.ConfigurationFailing(info, action.error, action.message)
            is MiuraReader.State.ConfigurationResult -> MiuraReader.State.ConfigurationFailing(info, action.error, action.message)
            is MiuraReader.State.ConfigurationStarted -> MiuraReader.State.ConfigurationFailing(info, action.error, action.message)
            else -> this
        }

    /**
     * Returning to NotConfigured after a failure lets ConfigurationStart run again.
     */
    private fun ReaderState.reduce(action: Action.SetNotConfiguredState): ReaderState =
        when (this) {
            is MiuraReader.State.ConfigurationFailed -> {
                MiuraReader.State.NotConfigured(info)
            }
            else -> throwIfConnected(action)
        }

    /**
     * Configuration can only begin from NotConfigured. Other states ignore the action.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationStart): ReaderState =
        when (this) {
            is MiuraReader.State.NotConfigured -> MiuraReader.State.ConfigurationStarting(
                info,
                action.message,
                action.context
            )
            else -> this
        }

    /**
     * After configuration the next step is fetching battery info, which carries the final
     * configuration.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationDone): ReaderState =
        when (this) {
            is MiuraReader.State.ConfigurationFinished -> MiuraReader.State.FetchingBatteryInfo(info, action.configuration)
            else -> throwIfConnected(action)
        }

}
