/*
 * Runs one Miura card reader as a state machine. Each ReaderCommand passed to command() and each
 * transport event becomes an Action. reduce maps the current ReaderState and that Action to the
 * next state, and mutate, called on each transition, sends the reader commands the entered state
 * needs. Transport states reach the machine through transportObserver, which is registered when
 * the reader becomes AttachedToTransport and removed on Disconnected or Invalid. Device replies
 * come back as Action.Response and go to a per-state onResponse overload that separates solicited
 * replies from unsolicited card and status reports read out of TLV tags. Most transaction actions
 * carry an id that must match the current transaction, and actions with no transition either leave
 * the state as it is or go through throwIfConnected.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.InstallmentManager
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.PaymentCanceledMessageCommand
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.ThankYouMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionAuthorizerReaderCommand
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderCommands
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorReaderCommand
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.payment.TransactionValidatorStateReaderCommand
import com.zalsavel.payments.android.payment.vendors.miura.MIURA_ERROR_CODE_CANCELED_BY_USER
import com.zalsavel.payments.android.payment.vendors.miura.MiuraDescriptorsFetcher
import com.zalsavel.payments.android.payment.vendors.miura.MiuraPinEntranceManager
import com.zalsavel.payments.android.payment.vendors.miura.MiuraTransactionInitializer
import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.Command.DisplayText
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.*
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.ApprovedMessageShown
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.CardIsRemoved
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.CardPresentStatus
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.CheckingOnlinePin
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.Disconnecting
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.HasDescriptors
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.HasFinalAmount
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.HasGratuityValue
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.InstallmentSelected
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.OnlinePinResponse
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.ReadingCard
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.ShowingReadingCardMessage
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.SignatureCollected
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.SignatureCollecting
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.StartingEmvTransaction
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.StartingSwipeTransaction
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.SwipeTransactionStarted
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionAbortingDeclined
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionAuthBatch
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionAuthBatchWaiting
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionAuthRequired
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionBatteryInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionDeclined
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionDoingSoftReset
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionFailedDetachedFromReader
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionFetchingBatteryInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionFetchingHardwareInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionHardwareInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionShowingAuthorizingMessage
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionSoftwareInfo
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionValidated
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionValidating
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.TransactionWaitingAbort
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.WaitingCardStatus
import com.zalsavel.payments.android.readers.vendors.miura.MiuraReader.State.WaitingOnlinePinCommand
import com.zalsavel.payments.android.readers.vendors.miura.command.RequestContainer
import com.zalsavel.payments.android.readers.vendors.miura.command.Response
import com.zalsavel.payments.android.readers.vendors.miura.command.ResponseContainer
import com.zalsavel.payments.android.readers.vendors.miura.command.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.miura.command.toMiuraContainer
import com.zalsavel.payments.android.readers.vendors.miura.command.toRequestContainer
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.KeyInjectionConfig
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.MiuraKeyInjector
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Number of seconds TransactionWaitingAbort waits for a second reply before the
 * WaitingAbortTimeout scheduled in mutate declines the transaction anyway.
 */
private const val ABORT_TRANSACTION_TIMEOUT_SEC = 2L
/**
 * Tag number of the card status report. toCardPresenceState only accepts tags with this number,
 * and the literal 0x08L and 8L map lookups further down use the same value.
 */
private const val TAG_CARD_STATUS = 0x08L
/**
 * Same value as the status tag that withStatusTag searches for as the literal 6L.
 */
private const val TAG_DEVICE_STATUS = 0x06L
/**
 * Same value as the response tag that withResponseTag and toMap search for as the literal 1L.
 */
private const val TAG_RESPONSE = 0x01L

/**
 * Lazily created logger shared by every reader instance. Each instance calls get on it with its
 * peripheral address to obtain its own logger.
 */
internal val Log.Companion.miuraReader: Log by lazy { Log.get("MiuraReader") }

/**
 * Maps a card status tag to a presence state by testing single bits. Bit 0 of the first value byte
 * is checked before bit 2 of the second, so bytes 0x01,0x04 give CardInserted, bytes 0x00,0x04
 * give CardSwiped and bytes 0x00,0x00 give NotPresented. Any tag number other than 0x08 throws
 * UnsupportedOperationException, so callers look the tag up by number first.
 */
internal fun TlvTag.toCardPresenceState(): CardPresenceState = when (tag) {
    TAG_CARD_STATUS -> when {
        get(0).toInt() and 1 != 0 -> CardPresenceState.CardInserted
        get(1).toInt() and 0b100 != 0 -> CardPresenceState.CardSwiped
        else -> CardPresenceState.NotPresented
    }
    else -> throw UnsupportedOperationException()
}

// Walks the nested tags; a PIN event exists only when the status tag reports 0x02
internal fun TlvTag.toPinEvent(): PinEvent? {
    // Both values start at defaults. A report without the 0x1081 tag yields a zero-digit event,
    // and one without the 0x03 tag yields null.
    var status = false
    var digits = 0
    // read() opens the tag's nested content, and the sequence ends at the first null from next. If
    // a tag number appears twice, the later value overwrites the earlier one.
    for (tag in generateSequence(read()::next)) {
        when (tag.tag) {
            0x03L -> status = tag.get(0) == 0x02.toByte()
            // Masking with 255 reads the byte as unsigned, so 0xFF gives 255 rather than -1.
            0x1081L -> digits = tag.get(0).toInt() and 255
        }
    }
    return when {
        status -> PinEvent(digits)
        else -> null
    }
}

/**
 * Owns the state of one reader on one peripheral. peripheral and name go into the transport
 * Connect command, loop runs posted actions and the abort timer, and transport carries every
 * container sent to the device.
 */
internal class MiuraReaderImpl(
    private val peripheral: Peripheral,
    name: String,
    private val loop: EventsLoop,
    private val transport: MiuraTransport
) : MiuraReader {
    /**
     * Kept as a property because mutate's Connecting branch and the Unknown response handler both
     * need it after construction.
     */
    private val name = name

    /**
     * Scheduling tag for the abort timeout, made specific to the peripheral address so that each
     * reader instance schedules under its own tag.
     */
    private val waitingAbortTag: String = "miura_waiting_abort " + peripheral.address

    /**
     * Starts in Initial. mutate, which takes the previous and the next state, is handed to the
     * state holder as its transition callback; that callback is where entering a state turns into
     * transport commands.
     */
    private val _state: MutableState<ReaderState> = MutableState.create<ReaderState>(
        MiuraReader.State.Initial,
        this::mutate
    )

    /**
     * Logger keyed by the peripheral address, so the transitions of different readers can be told
     * apart in the logs.
     */
    private val logger = Log.miuraReader.get(peripheral.address)

    /**
     * Exposes the same holder under the read-only State type. Callers can observe it, and only the
     * actions raised inside this class change it.
     */
    override val state: com.zalsavel.android.commons.state.State<ReaderState> = _state

    // Translates transport state changes into reader actions.
    private val transportObserver: StateObserver<MiuraTransport.State> = object : StateObserver<MiuraTransport.State> {
        // The Sent, Connecting and Disconnecting transport states fall to the else branch and
        // raise no action. Timeout and NotSent both lead to Disconnecting in the reducers.
        override fun onNext(state: MiuraTransport.State) {
            logger.d("New transport state: ${state.javaClass.simpleName}")
            when (state) {
                is MiuraTransport.State.Ready -> action(Action.TransportReady)
                is MiuraTransport.State.Disconnected -> action(Action.TransportDisconnected)
                is MiuraTransport.State.Timeout -> action(Action.CommandTimeout)
                is MiuraTransport.State.Received -> action(Action.Response(state.command, state.response))
                is MiuraTransport.State.Invalid -> action(Action.InvalidTransport)
                is MiuraTransport.State.NotSent -> action(Action.CommandNotSent)
                else -> Unit
            }
        }
    }

    /**
     * Turns each recognised ReaderCommand into its matching Action and returns what the state
     * update returns. Any other command is wrapped in Action.Request, whose reducer may send it to
     * the device, and the update result is negated.
     */
    override fun command(command: ReaderCommand): Boolean {
        logger.d("Command: ${command.javaClass.simpleName}")
        return when (command) {
            is ManagerReaderCommand.Connect -> action(Action.Connect)
            is ManagerReaderCommand.Disconnect -> action(Action.Disconnect)
            is MiuraKeyInjector.Command.FetchKeyState -> action(Action.FetchKeyStatus)
            is MiuraKeyInjector.Command.SetKeyIsUpToDate -> action(Action.SetKeyIsValid)
            is MiuraKeyInjector.Command.StartKeyInjection -> action(Action.StartKeyInjection(command.message, command.config))
            is MiuraKeyInjector.Command.Batch -> action(Action.SetKeyInjectionBatch(command.commands, command.config))
            is MiuraKeyInjector.Command.BatchCommand -> action(Action.RunKeyInjectionCommand(command.command))
            is MiuraKeyInjector.Command.BatchResult -> action(Action.SetKeyInjectionBatchResult(command.results, command.config))
            is MiuraKeyInjector.Command.SetFailed -> action(Action.SetInjectionFailed(command.error))
            is ReaderConfigurator.Command.Start -> action(Action.ConfigurationStart(command.message, command.context))
            is ReaderConfigurator.Command.Batch -> action(Action.ConfigurationBatch(command.commands, command.context))
            is ReaderConfigurator.Command.BatchResult -> action(Action.ConfigurationBatchResult(command.results, command.context))
            is ReaderConfigurator.Command.FinishCommunication -> action(Action.FinishConfiguration(command.namedCommands, command.softwareUpdate, command.pinByPassSupport))
            is ReaderConfigurator.Command.SetDone -> action(Action.ConfigurationDone(command.configuration))
            is ReaderConfigurator.Command.SetFailed -> action(Action.ConfigurationFailed(command.error, command.message))
            is ReaderConfigurator.Command.SetNotConfigured -> action(Action.SetNotConfiguredState)
            is ManagerReaderCommand.SetReadyState -> action(Action.SetReady(command.message))
            is ManagerReaderCommand.SetWaitingAmount -> action(Action.SetWaitingForAmount(command.message))
            is TransactionReaderCommands.Start -> action(Action.StartTransaction(command.transaction))
            is TransactionReaderCommands.Approved -> action(Action.TransactionApproved(command.id, command.payload))
            is TransactionReaderCommands.Cancel -> action(Action.CancelTransaction(command.id, command.reason))
            is GratuityManager.Command.SetGratuityValue -> action(Action.SetGratuityValue(command.transaction))
            is InstallmentManager.Command.Failed -> action(Action.FailInstallment(command.transactionId, command.reason))
            is InstallmentManager.Command.WaitForInstallment -> action(Action.WaitForInstallment(command.id, command.options, command.message))
            is InstallmentManager.Command.SelectInstallment -> action(Action.SelectInstallment(command.id, command.option))
            is InstallmentManager.Command.SetFinalAmount -> action(Action.SetFinalAmount(command.transaction))
            is MiuraDescriptorsFetcher.Commands.RequestCard -> action(Action.RequestCard(command.transactionId, command.command, command.noResponse))
            is MiuraDescriptorsFetcher.Commands.SetHasDescriptors -> action(Action.SetHasDescriptors(command.transactionId, command.descriptors))
            is MiuraDescriptorsFetcher.Commands.WaitForCard -> action(Action.WaitForCard(command.transactionId))
            is MiuraDescriptorsFetcher.Commands.Failed -> action(Action.FailDescriptorsFetching(command.transactionId, command.reason))
            is MiuraDescriptorsFetcher.Commands.Timeout -> action(Action.RequestCardTimeout(command.transactionId, command.reason))
            is MiuraTransactionInitializer.Command.ShowReadingCardMessage -> action(Action.ShowReadingCardMessage(command.transactionId, command.message, command.cardEvent))
            is MiuraTransactionInitializer.Command.DoSoftReset -> action(Action.TransactionFetchSoftwareInfo(command.transactionId, command.events))
            is MiuraTransactionInitializer.Command.FetchInfo -> action(Action.TransactionFetchHardwareInfo(command.transactionId, command.events))
            is MiuraTransactionInitializer.Command.FetchBatteryState -> action(Action.TransactionFetchBatteryInfo(command.transactionId, command.events))
            is MiuraTransactionInitializer.Command.StartEmvTransaction -> action(Action.EmvTransactionStart(command.transactionId, command.message, command.command, command.events, command.transactionConfig))
            is MiuraTransactionInitializer.Command.StartSwipeTransaction -> action(Action.StartSwipeTransaction(command.transactionId, command.command, command.config))
            is MiuraTransactionInitializer.Command.AuthRequired -> action(Action.ShowAuthMessage(command.transactionId, command.message, command.config, command.responses))
            is MiuraTransactionInitializer.Command.SkipOnlineAuth -> action(Action.SkipOnlineAuth(command.id, command.config, command.payload))
            is MiuraTransactionInitializer.Command.Failed -> action(Action.TransactionInitFail(command.transactionId, command.reason))
            is TransactionAuthorizerReaderCommand.Failed -> action(Action.TransactionAuthorizerFailed(command.id, command.reason))
            is TransactionAuthorizerReaderCommand.Batch -> action(Action.CheckOnlinePin(command.id, command.commands, command.transactionConfig))
            is TransactionAuthorizerReaderCommand.BatchDone -> action(Action.TransactionAuthorizerBatchDone(command.id))
            is TransactionAuthorizerReaderCommand.RunCommand -> action(Action.TransactionAuthorizerRunCommand(command.id, command.command))
            is MiuraPinEntranceManager.Command.RunOnlineAuth -> action(Action.TransactionAuthorizerBatch(command.transactionId, command.commands, command.config))
            is MiuraPinEntranceManager.Command.RunOnlinePinCommand -> action(Action.RunOnlinePinCommand(command.transactionId, command.command, command.responses))
            is MiuraPinEntranceManager.Command.OnlinePinDone -> action(Action.OnlinePinDone(command.transactionId, command.responses))
            is TransactionValidatorStateReaderCommand.SetValidated -> action(Action.SetTransactionValidated(command.id, command.payload))
            is TransactionValidatorStateReaderCommand.Failed -> action(Action.SetValidationFailed(command.id, command.reason))
            is TransactionValidatorStateReaderCommand.Restart -> action(Action.TransactionValidationRestart(command.transaction, command.failureReason))
            is TransactionReaderCommands.RequireSignature -> action(Action.TransactionRequireSignature(command.id, command.message, command.merchantInfo, command.payload))
            is TransactionReaderCommands.SignatureCollected -> action(Action.TransactionSignatureCollected(command.id, command.signature))
            is TransactionSignatureCollectorReaderCommand.Failed -> action(Action.TransactionSignatureFailed(command.transactionId, command.reason))
            is TransactionApprovedMessageCommand.ShowApprovedMessage -> action(Action.ShowApprovedMessage(command.transactionId, command.message))
            is TransactionApprovedMessageCommand.SetApprovedMessageShown -> action(Action.SetApprovedMessageShown(command.transactionId))
            is RemoveCardCommand.GetCardStatus -> action(Action.GetCardStatus(command.transactionId))
            is RemoveCardCommand.ShowRemoveCardMessage -> action(Action.ShowRemoveCardMessage(command.transactionId, command.message))
            is RemoveCardCommand.SetCardIsRemoved -> action(Action.RemoveCard(command.transactionId))
            is ThankYouMessageCommand.ShowThankYouMessage -> action(Action.ShowThankYouMessage(command.transactionId, command.message))
            is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage -> action(Action.ShowPaymentCanceledMessage(command.transactionId, command.message))
            is TransactionReaderCommands.Complete -> action(Action.CompleteTransaction(command.id))
            is ManagerReaderCommand.StopTransaction -> action(Action.StopTransaction)
            else -> !action(Action.Request(command))
        }
    }

    /**
     * Thrown when an action has no transition from the current state. It comes from
     * throwIfConnected and from CompleteTransaction on an approved transaction that is still
     * attached to the reader.
     */
    private class UnsupportedActionError(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")

    /**
     * Runs the reducer inside the state holder's update and logs the old state, the new state and
     * the action together, so every transition appears in one log line.
     */
    private fun action(b: Action) = _state.update {
        val state = it.reduce(b)
        logger.d("State: $it -> $state. Action: $b")
        state
    }

    /**
     * Defers the action to a later turn of the events loop instead of reducing it inside the
     * current transition. mutate uses it for TransportDisconnected after a detached completion or
     * a detached failure.
     */
    private fun post(b: Action) = loop.post { action(b) }

    /**
     * Dispatches on the sealed Action type. The when is exhaustive, so a new Action subclass does
     * not compile until it gets a branch here. The overloads that take current explicitly and the
     * extension overloads behave the same; they differ only in how the receiver is passed.
     */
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
        is Action.SetReady -> reduce(this, action)
        is Action.SetWaitingForAmount -> reduce(this, action)
        is Action.StartTransaction -> reduce(this, action)
        is Action.CancelTransaction -> reduce(this, action)
        is Action.TransactionApproved -> reduce(this, action)
        is Action.RequestCard -> reduce(this, action)
        is Action.RequestCardTimeout -> reduce(this, action)
        is Action.WaitForCard -> reduce(this, action)
        is Action.SetHasDescriptors -> reduce(this, action)
        is Action.FailDescriptorsFetching -> reduce(this, action)
        is Action.ShowReadingCardMessage -> reduce(this, action)
        is Action.SetGratuityValue -> reduce(this, action)
        is Action.FailInstallment -> reduce(this, action)
        is Action.WaitForInstallment -> reduce(this, action)
        is Action.SelectInstallment -> reduce(this, action)
        is Action.SetFinalAmount -> reduce(this, action)
        is Action.TransactionFetchSoftwareInfo -> reduce(this, action)
        is Action.TransactionFetchHardwareInfo -> reduce(this, action)
        is Action.TransactionFetchBatteryInfo -> reduce(this, action)
        is Action.EmvTransactionStart -> reduce(this, action)
        is Action.StartSwipeTransaction -> reduce(this, action)
        is Action.TransactionInitFail -> reduce(this, action)
        is Action.ShowAuthMessage -> reduce(this, action)
        is Action.SkipOnlineAuth -> reduce(this, action)
        is Action.TransactionAuthorizerFailed -> reduce(this, action)
        is Action.TransactionAuthorizerBatch -> reduce(this, action)
        is Action.TransactionAuthorizerBatchDone -> reduce(this, action)
        is Action.TransactionAuthorizerRunCommand -> reduce(this, action)
        is Action.WaitingAbortTimeout -> reduce(this, action)
        is Action.CheckOnlinePin -> reduce(this, action)
        is Action.RunOnlinePinCommand -> reduce(this, action)
        is Action.OnlinePinDone -> reduce(this, action)
        is Action.SetTransactionValidated -> reduce(this, action)
        is Action.TransactionValidationRestart -> reduce(this, action)
        is Action.SetValidationFailed -> reduce(this, action)
        is Action.TransactionRequireSignature -> reduce(this, action)
        is Action.TransactionSignatureCollected -> reduce(this, action)
        is Action.TransactionSignatureFailed -> reduce(this, action)
        is Action.ShowApprovedMessage -> reduce(action)
        is Action.SetApprovedMessageShown -> reduce(action)
        is Action.GetCardStatus -> reduce(this, action)
        is Action.ShowRemoveCardMessage -> reduce(this, action)
        is Action.RemoveCard -> reduce(this, action)
        is Action.ShowThankYouMessage -> reduce(action)
        is Action.ShowPaymentCanceledMessage -> reduce(action)
        is Action.CompleteTransaction -> reduce(action)
        is Action.StopTransaction -> reduce(action)
    }

    /**
     * Only Initial and Disconnected can attach, so a repeated Connect in any later state is
     * ignored. Entering AttachedToTransport makes mutate register transportObserver.
     */
    private fun ReaderState.reduce(action: Action.Connect): ReaderState = when (this) {
        is ReaderState.Initial,
        is ReaderState.Disconnected -> MiuraReader.State.AttachedToTransport
        else -> this
    }

    /**
     * The transport's Ready only matters while Connecting. Entering UnknownHardware makes mutate
     * send GetHardwareInfo, and the UnknownHardware onResponse handles the reply.
     */
    private fun ReaderState.reduce(action: Action.TransportReady): ReaderState = when (this) {
        MiuraReader.State.Connecting -> MiuraReader.State.UnknownHardware
        else -> this
    }

    /**
     * Allowed after no key was found or after a failed injection. mutate sends FetchKeyState on
     * entry, and KeyStatusMapper reads the reply.
     */
    private fun ReaderState.reduce(action: Action.FetchKeyStatus): ReaderState = when (this) {
        is MiuraReader.State.NoKeyInjected -> MiuraReader.State.FetchingKeyStatus(info)
        is MiuraReader.State.KeyInjectionFailed -> MiuraReader.State.FetchingKeyStatus(info)
        else -> throwIfConnected(this, action)
    }

    /**
     * Moves the reader on to configuration once the key is confirmed current, either by the status
     * check or by a finished injection batch.
     */
    private fun ReaderState.reduce(action: Action.SetKeyIsValid): ReaderState = when (this) {
        is MiuraReader.State.InjectedKeyState -> MiuraReader.State.NotConfigured(info)
        is MiuraReader.State.KeyInjectionBatchResult -> MiuraReader.State.NotConfigured(info)
        else -> throwIfConnected(this, action)
    }

    /**
     * Builds the display container here and stores it in the state so mutate can send it on entry.
     * A successful reply moves to KeyInjectionStarted, and a failed one disconnects.
     */
    private fun ReaderState.reduce(action: Action.StartKeyInjection): ReaderState = when (this) {
        is MiuraReader.State.InjectedKeyState -> {
            val command = MiuraReader.Command.DisplayText(action.message)
            MiuraReader.State.KeyInjectionStarting(info, action.config, command.toMiuraContainer())
        }
        else -> throwIfConnected(this, action)
    }

    /**
     * Opens a batch with an empty result list. This covers both the first batch after
     * KeyInjectionStarted and a follow-up batch after a batch result.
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
        else -> throwIfConnected(this, action)
    }

    /**
     * Builds the backend command and repacks it into a RequestContainer that
     * WaitingKeyInjectionCommand carries. mutate sends it, and the reply is appended to results
     * before returning to KeyInjectionBatch for the next command.
     */
    private fun ReaderState.reduce(action: Action.RunKeyInjectionCommand): ReaderState = when (this) {
        is MiuraReader.State.KeyInjectionBatch -> {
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
        else -> throwIfConnected(this, action)
    }

    /**
     * Ends a batch with the results the injector reports and takes the action's config. It is
     * accepted only while a batch is open.
     */
    private fun ReaderState.reduce(action: Action.SetKeyInjectionBatchResult): ReaderState =
        when (this) {
            is MiuraReader.State.KeyInjectionBatch -> MiuraReader.State.KeyInjectionBatchResult(
                info,
                action.config,
                action.results
            )
            else -> throwIfConnected(this, action)
        }

    /**
     * A failure is accepted right after the start message or after a batch result.
     * KeyInjectionFailed can later try again through FetchKeyStatus.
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
        else -> throwIfConnected(this, action)
    }

    // Transaction states keep their data and only record that the transport went away
    private fun ReaderState.reduce(action: Action.TransportDisconnected): ReaderState =
        when (this) {
            // AttachedToTransport moves on to Connecting here, so the reader dials out only after
            // the observer reports the transport as Disconnected; mutate then sends Connect.
            // Validating, validated and signature-collected transactions are rebuilt with the
            // detached flag set to true. An approved transaction becomes
            // TransactionCompletedDetachedFromReader whatever its own flag says. Every other state
            // drops to Disconnected, whose mutate branch removes transportObserver.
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
     * Repeated Disconnect requests are absorbed. Any other state goes to Disconnecting, whose
     * mutate branch sends the transport Disconnect command.
     */
    private fun ReaderState.reduce(action: Action.Disconnect): ReaderState = when (this) {
        is ReaderState.Disconnected, is ReaderState.Disconnecting -> this
        else -> MiuraReader.State.Disconnecting
    }

    /**
     * A timed-out command drops the connection from any state except Disconnected. Disconnecting
     * is re-entered too, and its mutate branch has no old-state check, so the transport is asked
     * to disconnect again.
     */
    private fun ReaderState.reduce(action: Action.CommandTimeout): ReaderState = when (this) {
        is ReaderState.Disconnected -> this
        else -> MiuraReader.State.Disconnecting
    }

    /**
     * Handled the same way as CommandTimeout: a command the transport could not send ends the
     * connection.
     */
    private fun ReaderState.reduce(action: Action.CommandNotSent): ReaderState = when (this) {
        is ReaderState.Disconnected -> this
        else -> MiuraReader.State.Disconnecting
    }

    /**
     * Each batch starts with an empty result list. Unlike most reducers, an unexpected state is
     * returned unchanged instead of going through throwIfConnected.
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

    /**
     * Closes the batch by replacing the results collected reply by reply with the list the
     * configurator reports.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationBatchResult): ReaderState =
        when (this) {
            is MiuraReader.State.ConfigurationBatch -> {
                MiuraReader.State.ConfigurationResult(
                    info,
                    configurationContext,
                    action.result,
                    action.context
                )
            }
            else -> throwIfConnected(this, action)
        }

    /**
     * Only a completed batch can finish. The configuration context is dropped, and the named
     * commands, software update and PIN bypass support are kept for the next step.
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
     * Any of the four in-progress configuration states can fail. ConfigurationFailing shows the
     * message through mutate and becomes ConfigurationFailed once the display reply succeeds.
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
     * Returning to NotConfigured after a failure lets a new ConfigurationStart begin again.
     */
    private fun ReaderState.reduce(action: Action.SetNotConfiguredState): ReaderState =
        when (this) {
            is MiuraReader.State.ConfigurationFailed -> {
                MiuraReader.State.NotConfigured(info)
            }
            else -> throwIfConnected(this, action)
        }

    /**
     * mutate displays the start message on entry. A successful reply moves to
     * ConfigurationStarted, and a failed one moves to Disconnecting.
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
     * Configuration completes by fetching battery info. That reply leads to FetchingCardState, and
     * the card status report then leads to Configured.
     */
    private fun ReaderState.reduce(action: Action.ConfigurationDone): ReaderState =
        when (this) {
            is MiuraReader.State.ConfigurationFinished -> MiuraReader.State.FetchingBatteryInfo(info, action.configuration)
            else -> throwIfConnected(this, action)
        }

    /**
     * From Configured there is no card event yet, so null is passed; from WaitingForAmount the
     * pending card event is carried over. A repeated request while switching is absorbed. SetReady
     * in Ready itself has no branch and goes through throwIfConnected.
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
                current
            }

            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Mirrors SetReady. Configured starts with no card event, Ready carries its card event, and
     * repeated requests while switching are absorbed. The display reply lands in WaitingForAmount.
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
     * A transaction starts only from Ready or WaitingForAmount. It keeps any card event seen while
     * idle, such as a swipe report that the Ready response handler stored.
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

    /**
     * Only a transaction state whose id matches is affected; other states and other ids are
     * returned unchanged. ShowingWaitingForInstallmentMessage only records the reason, which its
     * display reply later turns into a decline. SignatureCollecting becomes SignatureCanceled and
     * keeps the approval payload.
     */
    private fun reduce(current: ReaderState, action: Action.CancelTransaction): ReaderState {
        if (current !is TransactionReaderStates)
            return current

        if (current.transaction.id != action.transactionId)
            return current

        // The outcome depends on what is outstanding. States with no pending reader reply are
        // declined at once. States waiting for the reply to a command that mutate sent become
        // TransactionStopping and are declined when that reply arrives. PIN entry states become
        // TransactionCanceling, whose mutate sends AbortTransaction; PinEntrance and
        // WaitingOnlinePinCommand keep themselves as previousState, so after the abort reply the
        // outstanding command's reply decides the result.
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
                // With contactless hardware, an abort is sent first and the abort reply restores
                // TransactionStopping from previousState; the next solicited reply then declines.
                // Without contactless hardware the decline is immediate.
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

    /**
     * Approval is accepted after validation or after a collected signature. isDetachedFromReader
     * is kept, so a transaction whose link dropped can still complete. Any other state or id
     * ignores the action.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState {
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

    /**
     * An id mismatch in a transaction state is an error, unless the link is down or still being
     * set up.
     */
    private fun reduce(current: ReaderState, action: Action.RequestCard): ReaderState {
        if (current is TransactionReaderStates && current.transaction.id != action.transactionId)
            return throwIfConnected(current, action)

        return when (current) {
            is State.TransactionDeclined -> current
            is State.HasFinalAmount -> {
                // If a card is already presented, the request is skipped: the stored card event
                // becomes the presented event, or an empty array when it is null. Otherwise
                // SendingRequestCardCommand carries the built command and noResponse for mutate to
                // send.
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
                // The same choice applies after a failed descriptor fetch, so a retry reuses a
                // card that is still present instead of requesting it again.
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
     * A timeout counts only while still waiting for a card in the same transaction. Once the card
     * is presented or the flow has moved on, a late timeout changes nothing.
     */
    private fun reduce(current: ReaderState, action: Action.RequestCardTimeout): ReaderState {
        return when (current) {
            is State.TransactionWaitingForCard -> {
                if (current.transaction.id != action.id)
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

    /**
     * Reached either through the WaitForCard that mutate posts after a no-response card request,
     * or from the descriptors fetcher. Declined and aborting states absorb it.
     */
    private fun reduce(current: ReaderState, action: Action.WaitForCard): ReaderState {
        if (current is TransactionReaderStates && current.transaction.id != action.transactionId)
            return throwIfConnected(current, action)

        return when (current) {
            is State.TransactionDeclined -> current
            is State.TransactionAbortingDeclined -> current
            is State.SendingRequestCardCommand -> {
                // A card reported while the request was being sent goes straight to
                // TransactionCardPresented. Otherwise the reader waits for the unsolicited card
                // report.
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
                // Here only CardSwiped and CardInserted count as presented. They are matched by
                // name instead of through isCardPresented.
                when (current.stats.cardPresenceState) {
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
                // Already presented, for example by an unsolicited report that arrived before the
                // posted WaitForCard ran.
                current
            }
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * A non-transaction state and a wrong id both go through throwIfConnected. Every accepted
     * state declines with no transaction config.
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
     * Descriptors can arrive after the card was presented or after a failed fetch. A transaction
     * that is already declined ignores them.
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

    /**
     * Replaces the stored transaction with the action's copy and keeps the card event seen while
     * idle. A different state or id goes through throwIfConnected.
     */
    private fun reduce(current: ReaderState, action: Action.SetGratuityValue): ReaderState {
        if (current is State.TransactionStarted && current.transaction.id == action.transaction.id)
            return State.HasGratuityValue(
                    current.info,
                    current.stats,
                    current.configuration,
                    action.transaction,
                    current.cardEvent)
        return throwIfConnected(current, action)
    }

    /**
     * An installment failure is only accepted right after the gratuity value, before the
     * installment message is shown.
     */
    private fun reduce(current: ReaderState, action: Action.FailInstallment): ReaderState {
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

    /**
     * The reason starts as null. A CancelTransaction during the message stores one, and the
     * display reply then declines instead of moving to WaitingForInstallment.
     */
    private fun reduce(current: ReaderState, action: Action.WaitForInstallment): ReaderState {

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

    /**
     * The chosen option is stored, and the transaction then waits for SetFinalAmount.
     */
    private fun reduce(current: ReaderState, action: Action.SelectInstallment): ReaderState {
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

    /**
     * The final amount can follow the gratuity directly or follow an installment choice. In both
     * cases the action's transaction replaces the stored one.
     */
    private fun reduce(current: ReaderState, action: Action.SetFinalAmount): ReaderState {
        return when {
            current is HasGratuityValue && current.transaction.id == action.transaction.id ->
                HasFinalAmount(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = action.transaction,
                    cardEvent = current.cardEvent
                )
            current is InstallmentSelected && current.transaction.id == action.transaction.id ->
                HasFinalAmount(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = action.transaction,
                    cardEvent = current.cardEvent
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * The card event comes from the action and replaces any one held before. mutate displays the
     * message, and its reply moves to ReadingCard.
     */
    private fun reduce(current: ReaderState, action: Action.ShowReadingCardMessage): ReaderState {
        return when {
            current is HasDescriptors && current.transaction.id == action.transactionId ->
                ShowingReadingCardMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    message = action.message,
                    cardEvent = action.cardEvent
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Entered from ReadingCard or after battery info. mutate sends GetInfo, and the packed reply
     * is kept in TransactionSoftwareInfo next to the events.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionFetchSoftwareInfo
    ): ReaderState {
        return when {
            current is ReadingCard && current.transaction.id == action.transactionId ->
                TransactionDoingSoftReset(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    events = action.events
                )
            current is TransactionBatteryInfo && current.transaction.id == action.transactionId ->
                TransactionDoingSoftReset(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    events = action.events
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Hardware info can only follow software info. mutate sends GetHardwareInfo, and the reply
     * becomes TransactionHardwareInfo.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionFetchHardwareInfo
    ): ReaderState {
        return when {
            current is TransactionSoftwareInfo && current.transaction.id == action.transactionId ->
                TransactionFetchingHardwareInfo(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    events = action.events
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Only ReadingCard can ask for battery info. BatteryInfoMapper reads the reply, and a missing
     * response tag disconnects.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionFetchBatteryInfo
    ): ReaderState {
        return when {
            current is ReadingCard && current.transaction.id == action.transactionId ->
                TransactionFetchingBatteryInfo(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    events = action.events
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Software info can lead to an EMV start. mutate sends the command with noResponse set,
     * unsolicited status reports may switch to PinEntrance, and the solicited reply moves on to
     * the authorizing message.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.EmvTransactionStart
    ): ReaderState {
        return when {
            current is TransactionSoftwareInfo && current.transaction.id == action.transactionId ->
                StartingEmvTransaction(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = action.transactionConfig,
                    message = action.message,
                    command = action.command.toRequestContainer(),
                    events = action.events
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * mutate sends the swipe command on entry, and the next response of any kind becomes
     * SwipeTransactionStarted.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.StartSwipeTransaction
    ): ReaderState {
        return when {
            current is TransactionSoftwareInfo && current.transaction.id == action.transactionId ->
                StartingSwipeTransaction(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = action.config,
                    command = action.command.toRequestContainer()
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * After hardware info, the action supplies the transaction config. After a swipe, the config
     * chosen when the swipe started is kept and the action's config is not used. In both cases the
     * action's responses become the state's response list.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.ShowAuthMessage
    ): ReaderState {
        return when {
            current is TransactionHardwareInfo && current.transaction.id == action.transactionId ->
                TransactionShowingAuthorizingMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = action.transactionConfig,
                    response = action.responses,
                    message = action.message
                )
            current is SwipeTransactionStarted && current.transaction.id == action.transactionId ->
                TransactionShowingAuthorizingMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    response = action.responses,
                    message = action.message
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Initialisation can fail before the reading message or after software info. Both cases
     * decline without a transaction config.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionInitFail
    ): ReaderState {
        return when {
            current is HasDescriptors && current.transaction.id == action.transactionId ->
                TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = action.reason
                )
            current is TransactionSoftwareInfo && current.transaction.id == action.transactionId ->
                TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = action.reason
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Only CheckingOnlinePin opens an authorizer batch, with an empty result list. In any other
     * state the action is dropped without an error.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatch
    ): ReaderState {
        return when {
            current is CheckingOnlinePin && current.transaction.id == action.id -> TransactionAuthBatch(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = action.transactionConfig,
                commands = action.commands,
                results = emptyList()
            )
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand
    ): ReaderState {
        return when {
            current is TransactionAuthBatch && current.transaction.id == action.id -> {
                // Unlike most states, the command is sent from the reducer rather than from
                // mutate, so re-entering TransactionAuthBatchWaiting on its own sends nothing. The
                // reply is appended to results and the state returns to TransactionAuthBatch.
                transport.command(MiuraTransport.Command.Send(action.command.toRequestContainer()))
                TransactionAuthBatchWaiting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    commands = current.commands,
                    results = current.results
                )
            }
            // Commands arriving while disconnecting are ignored
            current is Disconnecting -> current
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Fires ABORT_TRANSACTION_TIMEOUT_SEC seconds after entering TransactionWaitingAbort. If the
     * second reply has already declined the transaction, the timer finds another state and does
     * nothing.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.WaitingAbortTimeout
    ): ReaderState {
        return when (current) {
            is TransactionWaitingAbort -> TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                reason = current.reason
            )
            else -> current
        }
    }

    /**
     * Any authorizer state of the same transaction starts an abort. mutate sends AbortTransaction,
     * its reply leads to TransactionWaitingAbort, and then either a second reply or the timeout
     * declines.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerFailed
    ): ReaderState {
        return when {
            current is TransactionAuthorizerState && current.transaction.id == action.id -> TransactionAbortingDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                reason = action.reason
            )
            else -> current
        }
    }

    /**
     * The collected batch results become the response list that is validated next, and the link is
     * marked attached.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatchDone
    ): ReaderState {
        return when {
            current is TransactionAuthBatch && current.transaction.id == action.id ->
                TransactionValidating(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    response = current.results,
                    isDetachedFromReader = false
                )
            else -> current
        }
    }

    /**
     * Authorization starts from TransactionAuthRequired by storing the command list. The next
     * action chooses between an authorizer batch and an online PIN command.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.CheckOnlinePin
    ): ReaderState {
        return when {
            current is TransactionAuthRequired && current.transaction.id == action.id ->
                CheckingOnlinePin(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = action.transactionConfig,
                    commands = action.commands,
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * The first online PIN command starts the digit count at 0, and later commands from
     * OnlinePinResponse keep the count reported so far. mutate sends each command with noResponse
     * set.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.RunOnlinePinCommand
    ): ReaderState {
        return when {
            current is CheckingOnlinePin && current.transaction.id == action.id ->
                WaitingOnlinePinCommand(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    digits = 0,
                    commands = current.commands,
                    responses = action.responses,
                    command = action.command.builder().toRequestContainer()
                )
            current is OnlinePinResponse && current.transaction.id == action.id ->
                WaitingOnlinePinCommand(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    digits = current.digits,
                    commands = current.commands,
                    responses = action.responses,
                    command = action.command.builder().toRequestContainer()
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * Online PIN ends by validating the responses the action carries, not the ones stored in the
     * state.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.OnlinePinDone
    ): ReaderState {
        return when {
            current is OnlinePinResponse && current.transaction.id == action.id ->
                TransactionValidating(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    response = action.responses,
                    isDetachedFromReader = false
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * A failure on a detached link skips the abort: TransactionFailedDetachedFromReader makes
     * mutate post TransportDisconnected. On an attached link, TransactionAbortingDeclined sends
     * AbortTransaction first.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.SetValidationFailed
    ): ReaderState {
        return when {
            current is TransactionValidating && current.transaction.id == action.id -> {
                if (current.isDetachedFromReader) {
                    TransactionFailedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.reason
                    )
                } else {
                    TransactionAbortingDeclined(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.reason
                    )
                }
            }
            else -> current
        }
    }

    /**
     * A transaction with no online authorization jumps from software info straight to
     * TransactionValidated with the given payload, skipping hardware info and the authorizing
     * message.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.SkipOnlineAuth
    ): ReaderState {
        return when {
            current is TransactionSoftwareInfo && current.transaction.id == action.id ->
                TransactionValidated(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = action.transactionConfig,
                    payload = action.payload,
                    isDetachedFromReader = false
                )
            else -> current
        }
    }

    /**
     * Keeps the detached flag, so a transaction validated after the link dropped stays marked as
     * detached.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.SetTransactionValidated
    ): ReaderState {
        return when {
            current is TransactionValidating && current.transaction.id == action.id ->
                TransactionValidated(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = action.payload,
                    isDetachedFromReader = current.isDetachedFromReader
                )
            else -> current
        }
    }

    /**
     * On an attached link, the transaction restarts at HasFinalAmount with the action's
     * transaction and no card event, so the next RequestCard depends on the stored card presence.
     * On a detached link it fails with the given reason instead.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionValidationRestart
    ): ReaderState {
        return when {
            current is TransactionValidating && current.transaction.id == action.transaction.id -> {
                if (current.isDetachedFromReader) {
                    TransactionFailedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.failureReason
                    )
                } else {
                    HasFinalAmount(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = action.transaction,
                        cardEvent = null
                    )
                }
            }
            else -> current
        }
    }

    /**
     * mutate displays the signature prompt on entry. While collecting, a successful display reply
     * leaves the state unchanged.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionRequireSignature
    ): ReaderState {
        return when {
            current is TransactionValidated && current.transaction.id == action.id ->
                SignatureCollecting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = action.merchantInfo,
                    payload = action.payload,
                    message = action.message
                )
            else -> throwIfConnected(current, action)
        }
    }

    /**
     * The signature is stored and the detached flag is reset to false. A later
     * TransportDisconnected sets it to true again.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureCollected
    ): ReaderState {
        return when {
            current is SignatureCollecting && current.transaction.id == action.id ->
                SignatureCollected(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = current.merchantInfo,
                    payload = current.payload,
                    signature = action.signature,
                    isDetachedFromReader = false
                )
            else -> current
        }
    }

    /**
     * Any signature collector state of the same transaction declines and keeps its transaction
     * config.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureFailed
    ): ReaderState {
        return when {
            current is TransactionSignatureCollectorState && current.transaction.id == action.id -> TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                reason = action.reason
            )
            else -> current
        }
    }

    /**
     * After the approval message, mutate asks for card status with noResponse set, and only the
     * unsolicited report is accepted.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.GetCardStatus
    ): ReaderState {
        return when {
            current is ApprovedMessageShown && current.transaction.id == action.transactionId ->
                WaitingCardStatus(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
                )
            else -> current
        }
    }

    /**
     * Sends the remove-card message straight from the reducer while a card status state of the
     * same transaction is current. The state itself never changes here.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.ShowRemoveCardMessage
    ): ReaderState {
        when {
            current is RemoveCardState.CardStatus && current.transaction.id == action.transactionId -> {
                transport.command(MiuraTransport.Command.Send(
                    container = DisplayText(action.message).toMiuraContainer())
                )
            }
        }
        return current
    }

    /**
     * Card removal is accepted from a card status state or directly after the approval message.
     */
    private fun reduce(
        current: ReaderState,
        action: Action.RemoveCard
    ): ReaderState = when {
        current is CardPresentStatus && current.transaction.id == action.transactionId ->
            CardIsRemoved(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        current is ApprovedMessageShown && current.transaction.id == action.transactionId ->
            CardIsRemoved(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
        else ->
            current
    }

    /**
     * Each listed command is sent only in the state it belongs to; otherwise it is logged and
     * dropped. apply returns the current state unchanged in every case, and commands not listed
     * here do nothing.
     */
    private fun ReaderState.reduce(action: Action.Request): ReaderState = apply {
        when (action.command) {
            is MiuraReader.Command.GetHardwareInfo -> when (this) {
                is MiuraReader.State.UnknownHardware -> transport.command(MiuraTransport.Command.Send(action.command.toMiuraContainer()))
                else -> logger.d("Command: ${action.command} was dropped. Condition is not met.")
            }

            is ManagerReaderCommand.GetInfo -> when (this) {
                is MiuraReader.State.Unknown -> transport.command(MiuraTransport.Command.Send(action.command.toMiuraContainer()))
                else -> logger.d("Command: ${action.command} was dropped. Condition is not met.")
            }

            is ReaderConfigurator.Command.Start -> when (this) {
                is MiuraReader.State.NotConfigured -> transport.command(MiuraTransport.Command.Send(action.command.toMiuraContainer()))
                else -> logger.d("Command: ${action.command} was dropped. Condition is not met.")
            }

            is ReaderConfigurator.Command.BatchCommand -> when (this) {
                is MiuraReader.State.ConfigurationBatch -> transport.command(MiuraTransport.Command.Send(action.command.toMiuraContainer()))
                else -> logger.d("Command: ${action.command} was dropped. Condition is not met.")
            }

        }
    }

    /**
     * An invalid container disconnects. A valid one is converted once and routed by state. A state
     * without a handler ignores unsolicited reports but throws UnexpectedResponseError on a
     * solicited reply.
     */
    private fun ReaderState.reduce(action: Action.Response): ReaderState =
        if (action.response.isValid) {
            val response = action.response.toResponse()
            when (this) {
                is MiuraReader.State.ConfigurationBatch -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.UnknownHardware -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.Unknown -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.FetchingKeyStatus -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingKeyInjectionCommand -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.KeyInjectionStarting -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ConfigurationStarting -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ConfigurationFailing -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.FetchingBatteryInfo -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.FetchingCardState -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.SwitchingToReady -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.SwitchingToWaitingForAmount -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.Ready -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingForAmount -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.SendingRequestCardCommand -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionWaitingForCard -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.CtlsPinEntrance -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.DescriptorsFetchingFailed -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.DescriptorsFetchingFailedStatsUpdate -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ShowingReadingCardMessage -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionDoingSoftReset -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionFetchingHardwareInfo -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionFetchingBatteryInfo -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.StartingEmvTransaction -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.StartingSwipeTransaction -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionShowingAuthorizingMessage -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.PinEntrance -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionAuthBatchWaiting -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingOnlinePinCommand -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.SignatureCollecting -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.DisplayApprovedMessage -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingCardStatus -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.CardPresentStatus -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ShowingThankYouMessage -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ShowingPaymentCanceledMessage -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionCanceling -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionStopping -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.ShowingWaitingForInstallmentMessage -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.WaitingForInstallment -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionAbortingDeclined -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                is MiuraReader.State.TransactionWaitingAbort -> onResponse(
                    this,
                    response,
                    action.response.isUnsolicited
                )

                else -> if (!action.response.isUnsolicited) throw UnexpectedResponseError(this, action.response) else this
            }
        } else {
            MiuraReader.State.Disconnecting
        }

    /**
     * Only an approved state of the same transaction displays the message. mutate sends it, and
     * the reply moves to ShowingApprovedMessage.
     */
    private fun ReaderState.reduce(action: Action.ShowApprovedMessage): ReaderState = when {
        this !is TransactionReaderStates.Approved -> this
        transaction.id != action.transactionId -> this
        else -> MiuraReader.State.DisplayApprovedMessage(info, stats, configuration, transaction, transactionConfig, payload, action.message)
    }

    /**
     * The shown mark can follow the display reply, or it can come straight from any approved
     * state, which skips the display.
     */
    private fun ReaderState.reduce(action: Action.SetApprovedMessageShown): ReaderState = when {
        this is MiuraReader.State.ShowingApprovedMessage && this.transaction.id == action.transactionId -> MiuraReader.State.ApprovedMessageShown(
            info, stats, configuration, transaction, transactionConfig, payload
        )
        this is TransactionReaderStates.Approved && transaction.id == action.transactionId -> MiuraReader.State.ApprovedMessageShown(
            info, stats, configuration, transaction, transactionConfig, payload
        )
        else -> this
    }

    /**
     * Only a declined transaction shows the canceled message. The decline reason is kept for
     * PaymentCanceledMessageShown.
     */
    private fun ReaderState.reduce(action: Action.ShowPaymentCanceledMessage): ReaderState = when {
        this !is MiuraReader.State.TransactionDeclined -> this
        transaction.id != action.transactionId -> this
        else -> MiuraReader.State.ShowingPaymentCanceledMessage(
            info,
            stats,
            configuration,
            transaction,
            reason,
            action.message
        )
    }

    /**
     * The thank-you message follows card removal, and its reply moves to ThankYouMessageShown.
     */
    private fun ReaderState.reduce(action: Action.ShowThankYouMessage): ReaderState = when {
        this !is MiuraReader.State.CardIsRemoved -> this
        transaction.id != action.transactionId -> this
        else -> MiuraReader.State.ShowingThankYouMessage(
            info,
            stats,
            configuration,
            transaction,
            transactionConfig,
            payload,
            action.message
        )
    }

    /**
     * A transaction completes after its final message. An approved transaction completes here only
     * when it is detached, after which mutate posts TransportDisconnected. An approved transaction
     * that is still attached throws.
     */
    private fun ReaderState.reduce(action: Action.CompleteTransaction): ReaderState = when (this) {
        is MiuraReader.State.ThankYouMessageShown -> when {
            transaction.id == action.transactionId -> MiuraReader.State.TransactionCompleted(
                info,
                stats,
                configuration,
                transaction
            )
            else -> this
        }
        is MiuraReader.State.PaymentCanceledMessageShown -> when {
            transaction.id == action.transactionId -> MiuraReader.State.TransactionCompleted(
                info,
                stats,
                configuration,
                transaction
            )
            else -> this
        }
        is MiuraReader.State.TransactionApproved -> when {
            transaction.id == action.transactionId -> {
                when (isDetachedFromReader) {
                    false -> throw UnsupportedActionError(this, action)
                    true -> MiuraReader.State.TransactionCompletedDetachedFromReader(
                        info,
                        stats,
                        configuration,
                        transaction,
                        transactionConfig,
                        payload
                    )
                }
            }
            else -> this
        }
        else -> throwIfConnected(this, action)
    }

    /**
     * After completion, the reader reads battery and card status again, the same path that follows
     * configuration, to get back to Configured.
     */
    private fun ReaderState.reduce(action: Action.StopTransaction): ReaderState =
        when (this) {
            is MiuraReader.State.TransactionCompleted -> MiuraReader.State.FetchingBatteryInfo(
                info,
                configuration
            )
            else -> throwIfConnected(this, action)
        }

    /**
     * Every state becomes Invalid, and mutate then removes transportObserver.
     */
    private fun ReaderState.reduce(action: Action.InvalidTransport): ReaderState =
        MiuraReader.State.Invalid

    /**
     * Unsolicited reports are ignored. Among failures, only sw1 0x9F with sw2 0x0F is accepted,
     * and it gives Unknown with a fixed capability set. Any other failure, or a success without a
     * response tag, disconnects. UnknownStateMapper builds the next state from a successful reply.
     */
    private fun onResponse(
        current: MiuraReader.State.UnknownHardware,
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> current
        response.isFailure -> when {
            response.sw1 == 0x9F && response.sw2 == 0x0F ->
                MiuraReader.State.Unknown(
                    ReaderCapabilities(true, false, false, false, false)
                )
            else -> MiuraReader.State.Disconnecting
        }
        else -> response.tlvReader().withResponseTag(UnknownStateMapper)
            ?: MiuraReader.State.Disconnecting
    }

    /**
     * Nothing is sent on entering Unknown. The reply handled here belongs to the GetInfo that the
     * Request reducer sends only in this state.
     */
    private fun onResponse(
        current: MiuraReader.State.Unknown,
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> current
        response.isFailure -> MiuraReader.State.Disconnecting
        else -> response.tlvReader().withResponseTag {
            val model = when {
                // The contactless capability decides between the two models.
                current.capabilities.hasContactless -> ReaderModel.MiuraContactless
                else -> ReaderModel.Miura
            }
            val info = toDeviceInfo()
            // Serial and software are both required to build CardReaderInfo; without either the
            // reader becomes Invalid. The colour is not reported and stays Unknown.
            if (info.serial != null && info.software != null) {
                MiuraReader.State.NoKeyInjected(
                    info = CardReaderInfo(
                        model = model,
                        name = name,
                        color = ReaderColor.Unknown,
                        serial = info.serial,
                        capabilities = current.capabilities,
                        software = info.software
                    )
                )
            } else MiuraReader.State.Invalid
        } ?: MiuraReader.State.Disconnecting
    }

    /**
     * KeyStatusMapper builds the next state from the response tag. A failed reply, a missing tag
     * or a read error disconnects.
     */
    private fun onResponse(
        current: MiuraReader.State.FetchingKeyStatus,
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> current
        response.isFailure -> MiuraReader.State.Disconnecting
        else -> response.tlvReader().withResponseTag(KeyStatusMapper(current)) ?: MiuraReader.State.Disconnecting
    }

    /**
     * Every solicited reply, failed or not, is packed and appended, and the state returns to
     * KeyInjectionBatch for the next command. For example, two stored results become three.
     */
    private fun onResponse(
        current: MiuraReader.State.WaitingKeyInjectionCommand,
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> current
        else -> MiuraReader.State.KeyInjectionBatch(
            current.info,
            current.config,
            current.commands,
            current.results + response.packToBackendCommand()
        )
    }

    /**
     * A successful display reply opens the injection, and a failed one disconnects.
     */
    private fun onResponse(
        current: MiuraReader.State.KeyInjectionStarting,
        response: Response,
        isUnsolicited: Boolean
    ): ReaderState = when {
        isUnsolicited -> current
        response.isFailure -> MiuraReader.State.Disconnecting
        else -> MiuraReader.State.KeyInjectionStarted(current.info, current.config)
    }

    /**
     * Handles the display reply for the start message. A success opens ConfigurationStarted with
     * the same configuration context.
     */
    private fun onResponse(current: ConfigurationStarting,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                ConfigurationStarted(current.info, current.configurationContext)
            }
        }
    }

    /**
     * Once the failure message is on screen, the error is kept in ConfigurationFailed, from which
     * SetNotConfiguredState returns to NotConfigured.
     */
    private fun onResponse(current: ConfigurationFailing,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                ConfigurationFailed(current.info, current.error)
            }
        }
    }

    /**
     * Each reply is appended without a failure check, so failed responses also reach the
     * configurator in the results.
     */
    private fun onResponse(current: ConfigurationBatch,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            ConfigurationBatch(
                current.info,
                current.configurationContext,
                current.commands,
                current.context,
                current.results + response.packToBackendCommand())
        }
    }

    /**
     * FetchingCardStateMapper turns the battery reply into the next state, and mutate then asks
     * for card status.
     */
    private fun onResponse(current: FetchingBatteryInfo,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            when {
                response.isFailure -> Disconnecting
                else -> response.tlvReader().withResponseTag(FetchingCardStateMapper(current))
                    ?: Disconnecting
            }
        }
    }

    /**
     * The card status request is sent with noResponse, so a solicited reply here disconnects and
     * only the unsolicited report is used. The map is keyed by tag number, so the tag found at
     * 0x08 always passes toCardPresenceState's tag check. A report without that tag disconnects.
     */
    private fun onResponse(current: FetchingCardState,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        if (!isUnsolicited) return Disconnecting
        if (response.isFailure) return Disconnecting
        return response.tlvReader().toMap()[0x08L]?.let {
            val cardPresenceState = it.toCardPresenceState()
            return cardPresenceState?.let {
                Configured(current.info, CardReaderStats.create(it, current.batteryState), current.configuration)
            } ?: Disconnecting
        } ?: Disconnecting
    }

    /**
     * Handles the display reply for the ready message. A success enters Ready and keeps the card
     * event.
     */
    private fun onResponse(current: SwitchingToReady,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                Ready(current.info, current.stats, current.configuration, current.cardEvent)
            }
        }
    }

    /**
     * Handles the display reply for the waiting message. A success enters WaitingForAmount and
     * keeps the card event.
     */
    private fun onResponse(current: SwitchingToWaitingForAmount,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                WaitingForAmount(current.info, current.stats, current.configuration, current.cardEvent)
            }
        }
    }

    private fun onResponse(current: Ready,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Solicited replies and failed reports are ignored in Ready.
        return if (!isUnsolicited || response.isFailure) {
            current
        } else {
            // A report without card status leaves Ready unchanged through the early return.
            val nextCardPresenceState = response.tlvReader().toMap()[0x08L]?.let {
                it.toCardPresenceState()
            } ?: return current
            val nextStats = current.stats.copy(nextCardPresenceState)
            // The whole report is kept as the card event only for a swipe. CardInserted or
            // NotPresented clears any earlier event to null.
            val event = if (nextStats.cardPresenceState == CardPresenceState.CardSwiped) response.packToBackendCommand() else null
            Ready(current.info, nextStats, current.configuration, event)
        }
    }

    private fun onResponse(current: WaitingForAmount,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Works like Ready, except that failed unsolicited reports are not filtered out here.
        return if (!isUnsolicited) {
            current
        } else {
            val nextCardPresenceState = response.tlvReader().toMap()[0x08L]?.let {
                it.toCardPresenceState()
            } ?: return current
            val nextStats = current.stats.copy(nextCardPresenceState)
            val event = if (nextStats.cardPresenceState == CardPresenceState.CardSwiped) response.packToBackendCommand() else null
            WaitingForAmount(current.info, nextStats, current.configuration, event)
        }
    }

    private fun onResponse(current: SendingRequestCardCommand,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // An unsolicited report with a presented card goes to TransactionCardPresented, with the
        // packed report as the card event. Other reports leave the state unchanged.
        return if (isUnsolicited) {
            val cardPresenceState = response.tlvReader()
                .toMap()[0x08L]
                ?.let {
                    val cardPresenceState = it.toCardPresenceState()
                    cardPresenceState?.let {
                        if (!cardPresenceState.isCardPresented) return@let null
                        cardPresenceState
                    }
                } ?: return current
            TransactionCardPresented(
                current.info,
                current.stats.copy(cardPresenceState),
                current.configuration,
                current.transaction,
                response.packToBackendCommand())
        } else {
            // A solicited reply moves on to waiting for the card, or disconnects on failure.
            if (response.isFailure) {
                Disconnecting
            } else {
                TransactionWaitingForCard(current.info, current.stats, current.configuration, current.transaction)
            }
        }
    }

    private fun onResponse(current: TransactionWaitingForCard,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Card stats come from the response tag when it is present. A PIN event in the status tag
        // takes precedence through CtlsPinEventMapper. Each lookup opens its own tlvReader,
        // because the helpers read forward until they find their tag.
        return if (isUnsolicited) {
            val nextStats = response.tlvReader().withResponseTag(CardPresenceStatsMapper(current)) ?: current.stats
            response.tlvReader().withStatusTag(CtlsPinEventMapper(current, nextStats))?.let {
                return it
            }
            if (nextStats.cardPresenceState.isCardPresented) {
                TransactionCardPresented(current.info, nextStats, current.configuration, current.transaction, response.packToBackendCommand())
            } else {
                current
            }
        } else {
            // Without a response tag, the stats are marked CtlsCardRead. A failure keeps sw2 and
            // the packed reply in DescriptorsFetchingFailed, and a success presents the card.
            val nextStats = response.tlvReader().withResponseTag(CardPresenceStatsMapper(current)) ?: current.stats.copy(
                CardPresenceState.CtlsCardRead)
            if (response.isFailure) {
                DescriptorsFetchingFailed(current.info, nextStats, current.configuration, current.transaction, response.sw2, response.packToBackendCommand(), null)
            } else {
                TransactionCardPresented(current.info, nextStats, current.configuration, current.transaction, response.packToBackendCommand())
            }
        }
    }

    private fun onResponse(current: CtlsPinEntrance,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Handled like TransactionWaitingForCard, but with the CtlsPin stats mapper and updater,
        // so a new PIN event updates this PIN entry state.
        return if (isUnsolicited) {
            val nextStats = response.tlvReader().withResponseTag(CtlsPinCardStatsMapper(current)) ?: current.stats
            response.tlvReader().withStatusTag(CtlsPinEventUpdater(current, nextStats))?.let {
                return it
            }
            if (nextStats.cardPresenceState.isCardPresented) {
                TransactionCardPresented(current.info, nextStats, current.configuration, current.transaction, response.packToBackendCommand())
            } else {
                current
            }
        } else {
            val nextStats = response.tlvReader().withResponseTag(CtlsPinCardStatsMapper(current)) ?: current.stats.copy(
                CardPresenceState.CtlsCardRead)
            if (response.isFailure) {
                DescriptorsFetchingFailed(current.info, nextStats, current.configuration, current.transaction, response.sw2, response.packToBackendCommand(), null)
            } else {
                TransactionCardPresented(current.info, nextStats, current.configuration, current.transaction, response.packToBackendCommand())
            }
        }
    }

    private fun onResponse(current: DescriptorsFetchingFailed,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // An unsolicited card status report moves to DescriptorsFetchingFailedStatsUpdate with
        // fresh stats and the packed report. Solicited replies and reports without a card status
        // are ignored.
        return if (isUnsolicited) {
            return response.tlvReader().toMap()[0x08L]?.let {
                it.toCardPresenceState()?.let {
                    DescriptorsFetchingFailedStatsUpdate(
                        current.info,
                        current.stats.copy(it),
                        current.configuration,
                        current.transaction,
                        response.packToBackendCommand())
                }
            } ?: current
        } else {
            current
        }
    }

    private fun onResponse(current: DescriptorsFetchingFailedStatsUpdate,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Further card status reports refresh the stats and the card event while the state stays
        // the same.
        return if (isUnsolicited) {
            return response.tlvReader().toMap()[0x08L]?.let {
                it.toCardPresenceState()?.let {
                    DescriptorsFetchingFailedStatsUpdate(
                        current.info,
                        current.stats.copy(it),
                        current.configuration,
                        current.transaction,
                        response.packToBackendCommand())
                }
            } ?: current
        } else {
            current
        }
    }

    private fun onResponse(current: ShowingReadingCardMessage,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Handles the display reply for the reading message. A success enters ReadingCard with the
        // card event.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                ReadingCard(current.info, current.stats, current.configuration, current.transaction, current.cardEvent)
            }
        }
    }

    private fun onResponse(current: TransactionDoingSoftReset,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // The GetInfo reply is packed and stored with the events, and a failed reply disconnects.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                TransactionSoftwareInfo(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.events,
                    response.packToBackendCommand())
            }
        }
    }

    private fun onResponse(current: TransactionFetchingHardwareInfo,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // The hardware info reply is packed and stored with the events, and a failed reply
        // disconnects.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                TransactionHardwareInfo(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.events,
                    response.packToBackendCommand())
            }
        }
    }

    private fun onResponse(current: TransactionFetchingBatteryInfo,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // BatteryInfoMapper reads the reply. A failure, a missing response tag or a read error
        // disconnects.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                response.tlvReader().withResponseTag(BatteryInfoMapper(current, response)) ?: Disconnecting
            }
        }
    }

    private fun onResponse(current: StartingEmvTransaction,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        return if (isUnsolicited) {
            // A PIN event in the status tag switches to PinEntrance through PinEntranceMapper.
            // Other unsolicited reports leave the state unchanged.
            return response.tlvReader().withStatusTag(PinEntranceMapper(current)) ?: current
        } else {
            // A failure whose sw2 equals MIURA_ERROR_CODE_CANCELED_BY_USER marks the transaction
            // canceled. Any other failure still proceeds, and the packed reply is appended to the
            // events.
            val transaction = if (response.isFailure && response.sw2 == MIURA_ERROR_CODE_CANCELED_BY_USER) {
                current.transaction.markCanceled()
            } else {
                current.transaction
            }
            TransactionShowingAuthorizingMessage(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = transaction,
                transactionConfig = current.transactionConfig,
                response = current.events + response.packToBackendCommand(),
                message = current.message
            )
        }
    }

    private fun onResponse(current: StartingSwipeTransaction,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Any response, even unsolicited or failed, ends the swipe start and is packed as the
        // swipe response.
        return SwipeTransactionStarted(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            response = response.packToBackendCommand())
    }

    private fun onResponse(current: PinEntrance,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Mirrors StartingEmvTransaction once PIN entry has begun. PinEntranceUpdater handles
        // further PIN events, and the final reply is appended to the responses collected so far.
        return if (isUnsolicited) {
            return response.tlvReader().withStatusTag(PinEntranceUpdater(current)) ?: current
        } else {
            // The same cancel check as the EMV start applies. It decides the result when the flow
            // resumes here after a TransactionCanceling abort.
            val transaction = if (response.isFailure && response.sw2 == MIURA_ERROR_CODE_CANCELED_BY_USER) {
                current.transaction.markCanceled()
            } else {
                current.transaction
            }
            TransactionShowingAuthorizingMessage(
                current.info,
                current.stats,
                current.configuration,
                transaction,
                current.transactionConfig,
                current.response + response.packToBackendCommand(),
                current.message)
        }
    }

    private fun onResponse(current: TransactionShowingAuthorizingMessage,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Handles the display reply for the authorizing message. A success leaves the collected
        // responses in TransactionAuthRequired.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                TransactionAuthRequired(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.response)
            }
        }
    }

    private fun onResponse(current: TransactionAuthBatchWaiting,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Any response, including unsolicited ones and failures, is taken as the command's reply
        // and appended, and the batch resumes.
        return TransactionAuthBatch(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.commands,
            current.results + response.packToBackendCommand())
    }

    private fun onResponse(current: WaitingOnlinePinCommand,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Unsolicited PIN events update the digit count through WaitingOnlinePinMapper. The
        // solicited reply, failed or not, is packed into OnlinePinResponse with the responses so
        // far.
        return if (isUnsolicited) {
            return response.tlvReader().withStatusTag(WaitingOnlinePinMapper(current)) ?: current
        } else {
            OnlinePinResponse(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.digits,
                current.commands,
                current.responses,
                response.packToBackendCommand())
        }
    }

    private fun onResponse(current: SignatureCollecting,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // The reply to the signature prompt only matters when it fails. Otherwise collection
        // continues until SignatureCollected arrives.
        if (isUnsolicited) return current
        if (response.isFailure) return Disconnecting
        return current
    }

    private fun onResponse(current: WaitingCardStatus,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // The request went out with noResponse, so a solicited reply disconnects. An unsolicited
        // card status moves to CardPresentStatus, and other reports leave the state unchanged.
        if (!isUnsolicited) return Disconnecting
        if (response.isFailure) return Disconnecting
        return response.tlvReader().toMap()[0x08L]?.let {
            val cardPresenceState = it.toCardPresenceState()
            return cardPresenceState?.let {
                CardPresentStatus(
                    current.info,
                    current.stats.copy(it),
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload)
            } ?: current
        } ?: current
    }

    private fun onResponse(current: CardPresentStatus,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Keeps tracking card presence from unsolicited reports until RemoveCard arrives.
        // Solicited replies are ignored, and a failed unsolicited report disconnects.
        if (!isUnsolicited) return current
        if (response.isFailure) return Disconnecting
        return response.tlvReader().toMap()[0x08L]?.let {
            val cardPresenceState = it.toCardPresenceState()
            return cardPresenceState?.let {
                CardPresentStatus(
                    current.info,
                    current.stats.copy(it),
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload)
            } ?: current
        } ?: current
    }

    private fun onResponse(current: DisplayApprovedMessage,
                           response: Response,
                           isUnsolicited: Boolean): ReaderState {
        // Handles the display reply for the approval message. A success moves to
        // ShowingApprovedMessage.
        return if (isUnsolicited) {
            current
        } else {
            if (response.isFailure) {
                Disconnecting
            } else {
                ShowingApprovedMessage(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    current.payload)
            }
        }
    }

    private fun onResponse(current: State.ShowingThankYouMessage, response: Response, isUnsolicited: Boolean): ReaderState {

        // Handles the display reply for the thank-you message. A success marks it shown, ready for
        // CompleteTransaction.
        if (isUnsolicited) return current

        return if (response.isFailure)
            State.Disconnecting
        else
            State.ThankYouMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
            )
    }

    private fun onResponse(current: State.ShowingPaymentCanceledMessage, response: Response, isUnsolicited: Boolean): ReaderState {

        // Handles the display reply for the canceled message. A success marks it shown and keeps
        // the decline reason.
        if (isUnsolicited) return current

        return if (response.isFailure)
            State.Disconnecting
        else
            State.PaymentCanceledMessageShown(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason
            )
    }

    private fun onResponse(current: State.TransactionCanceling, response: Response, isUnsolicited: Boolean): ReaderState {

        // The abort reply, failed or not, restores the state saved when the cancel began.
        if (isUnsolicited) return current

        return current.previousState
    }

    private fun onResponse(current: State.TransactionStopping, response: Response, isUnsolicited: Boolean): ReaderState {

        // The reply to the command that was outstanding when the cancel arrived declines the
        // transaction.
        if (isUnsolicited) return current

        return State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                current.reason
        )
    }

    private fun onResponse(current: State.ShowingWaitingForInstallmentMessage, response: Response, isUnsolicited: Boolean): ReaderState {

        if (isUnsolicited) {

            // Tag 8 carries the card presence status
            return response.tlvReader().toMap()[8L]
                    ?.let { tlvTag -> tlvTag.toCardPresenceState() }
                    ?.let { cardPresence ->
                        State.ShowingWaitingForInstallmentMessage(
                                current.info,
                                current.stats.copy(cardPresenceState = cardPresence),
                                current.configuration,
                                current.transaction,
                                current.options,
                                current.message,
                                response.packToBackendCommand(),
                                current.reason
                        )
                    }
                    ?: current
        }

        // A reason stored by CancelTransaction while the message was showing causes a decline on
        // the display reply. Otherwise the options wait for a selection.
        return if (current.reason != null)
            State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = current.reason
            )
        else
            State.WaitingForInstallment(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    options = current.options,
                    cardEvent = current.cardEvent
            )
    }

    private fun onResponse(current: State.WaitingForInstallment, response: Response, isUnsolicited: Boolean): ReaderState {

        // Only card status reports are tracked while waiting; solicited replies are ignored.
        if (isUnsolicited) {

            // Tag 8 carries the card presence status
            return response.tlvReader().toMap()[8L]
                    ?.let { tlvTag -> tlvTag.toCardPresenceState() }
                    ?.let { cardPresence ->
                        State.WaitingForInstallment(
                                current.info,
                                current.stats.copy(cardPresenceState = cardPresence),
                                current.configuration,
                                current.transaction,
                                current.options,
                                response.packToBackendCommand()
                        )
                    }
                    ?: current
        }

        return current
    }

    private fun onResponse(current: State.TransactionAbortingDeclined, response: Response, isUnsolicited: Boolean): ReaderState {

        // The abort reply leads to TransactionWaitingAbort, where mutate starts the abort timer.
        if (isUnsolicited) return current

        return State.TransactionWaitingAbort(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.reason
        )
    }

    private fun onResponse(current: State.TransactionWaitingAbort, response: Response, isUnsolicited: Boolean): ReaderState {

        // A second reply declines before the timer does. The timer then finds another state and is
        // ignored.
        if (isUnsolicited) return current

        return State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                current.reason
        )
    }

    // Sends to the transport the commands that the newly entered state needs
    internal fun mutate(old: ReaderState, newState: ReaderState) {

        // Most branches check the old state, so a reducer that rebuilds the same state class, for
        // example to append results, does not resend. Branches without that check send on every
        // call. States with no branch send nothing.
        when (newState) {

            AttachedToTransport -> {

                // Entering AttachedToTransport twice would call addObserver again, so that
                // transition is treated as an error.
                if (old is AttachedToTransport) throw AssertionError("The state transition is not allowed")

                // From here on, transport states such as Ready, Received and Timeout turn into
                // actions through transportObserver.
                transport.state.addObserver(transportObserver, loop)
            }

            Connecting -> {
                // Entering Connecting twice would send a second Connect, so that transition is
                // treated as an error.
                if (old is Connecting) throw AssertionError("The state transition is not allowed")

                // name and peripheral identify the device for the transport's connect.
                transport.command(MiuraTransport.Command.Connect(name, peripheral))
            }

            is UnknownHardware -> if (old !is UnknownHardware)
                // Sent once per entry into UnknownHardware. The reply is handled by the
                // UnknownHardware onResponse.
                transport.command(MiuraTransport.Command.Send(MiuraReader.Command.GetHardwareInfo.toMiuraContainer()))

            is FetchingKeyStatus -> if (old !is FetchingKeyStatus)
                // Sent once per entry. KeyStatusMapper reads the reply.
                transport.command(MiuraTransport.Command.Send(MiuraKeyInjector.Command.FetchKeyState.toMiuraContainer()))

            is KeyInjectionStarting -> if (old !is KeyInjectionStarting)
                // Sends the display container prepared by the StartKeyInjection reducer.
                transport.command(MiuraTransport.Command.Send(newState.command))

            is WaitingKeyInjectionCommand -> if (old !is WaitingKeyInjectionCommand)
                // Sends the repacked backend command held by the state.
                transport.command(MiuraTransport.Command.Send(newState.command))

            is FetchingBatteryInfo -> if (old !is FetchingBatteryInfo)
                // Sent once per entry, after configuration or after a completed transaction.
                transport.command(MiuraTransport.Command.Send(MiuraReader.Command.GetBatteryInfo.toMiuraContainer()))

            is FetchingCardState -> if (old !is FetchingCardState)
                // noResponse is set, and the card status arrives as an unsolicited report, which
                // is what FetchingCardState's handler expects.
                transport.command(MiuraTransport.Command.Send(MiuraReader.Command.GetCardStatus.toMiuraContainer(), true))

            is ConfigurationStarting -> {

                // Sent on every call, with no old-state check.
                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is ConfigurationFailing -> {

                // Displays the failure message. Its reply turns ConfigurationFailing into
                // ConfigurationFailed.
                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )

            }

            is SwitchingToReady -> {

                // Only the first entry displays the message, so a repeated SetReady while
                // switching does not send it again.
                if (old !is SwitchingToReady)

                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )
            }

            is SwitchingToWaitingForAmount -> {

                // Only the first entry displays the message, so a repeated SetWaitingForAmount
                // while switching does not send it again.
                if (old !is SwitchingToWaitingForAmount)

                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )
            }

            is ShowingWaitingForInstallmentMessage -> {

                // The display reply later either declines or moves to WaitingForInstallment,
                // depending on the stored reason.
                if (old !is ShowingWaitingForInstallmentMessage)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )

            }

            is SendingRequestCardCommand -> {

                if (old !is SendingRequestCardCommand) {

                    // The command is sent with the noResponse flag that the RequestCard action
                    // carried.
                    transport.command(MiuraTransport.Command.Send(newState.command, newState.noResponse))

                    // With noResponse, WaitForCard is posted to advance the state on a later loop
                    // turn. A card reported before then leaves TransactionCardPresented unchanged.
                    if (newState.noResponse)
                        loop.post {
                            action(Action.WaitForCard(newState.transaction.id))
                        }
                }
            }

            is StartingSwipeTransaction -> {

                // Sent once per entry. The next response of any kind becomes
                // SwipeTransactionStarted.
                if (old !is StartingSwipeTransaction)
                    transport.command(

                            MiuraTransport.Command.Send(newState.command)
                    )
            }

            is SignatureCollecting -> {

                // Displays the signature prompt once per entry into SignatureCollecting.
                if (old !is SignatureCollecting)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )
            }

            is ShowingReadingCardMessage -> {

                // Sent on every call. The only way in is from HasDescriptors.
                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is TransactionDoingSoftReset -> {

                if (old !is TransactionDoingSoftReset)
                    // This entry, reached through the DoSoftReset command, sends GetInfo.
                    transport.command(

                            MiuraTransport.Command.Send(
                                    ManagerReaderCommand.GetInfo.toMiuraContainer()
                            )
                    )
            }

            is TransactionFetchingHardwareInfo -> {

                if (old !is TransactionFetchingHardwareInfo)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.GetHardwareInfo.toMiuraContainer()
                            )
                    )
            }

            is TransactionFetchingBatteryInfo -> {

                if (old !is TransactionFetchingBatteryInfo)
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.GetBatteryInfo.toMiuraContainer()
                            )
                    )
            }

            is StartingEmvTransaction -> {

                if (old !is StartingEmvTransaction)
                    // Sent with noResponse set, as are the card status and online PIN commands.
                    transport.command(MiuraTransport.Command.Send(newState.command, true))
            }

            is TransactionShowingAuthorizingMessage -> {

                if (old !is TransactionShowingAuthorizingMessage)
                    // Displays the authorizing message once. Its reply leads to
                    // TransactionAuthRequired.
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                            )
                    )
            }

            is WaitingOnlinePinCommand -> {

                if (old !is WaitingOnlinePinCommand)
                    // Coming back from TransactionCanceling restores a WaitingOnlinePinCommand
                    // whose command was already sent, so it is not sent again.
                    if (old !is TransactionCanceling)
                        transport.command(

                                MiuraTransport.Command.Send(
                                        newState.command, true
                                )
                        )
            }

            is DisplayApprovedMessage -> {

                // Sent on every call, with no old-state check.
                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is WaitingCardStatus -> {

                if (old !is WaitingCardStatus)
                    // noResponse is set, and WaitingCardStatus accepts only the unsolicited card
                    // report.
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.GetCardStatus.toMiuraContainer(),
                                    true
                            )
                    )
            }

            is ShowingPaymentCanceledMessage -> {

                // Sent on every call. Its reply moves to PaymentCanceledMessageShown.
                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is ShowingThankYouMessage -> {

                // Sent on every call. Its reply moves to ThankYouMessageShown.
                transport.command(

                        MiuraTransport.Command.Send(
                                MiuraReader.Command.DisplayText(newState.message).toMiuraContainer()
                        )
                )
            }

            is TransactionCanceling -> {

                if (old !is TransactionCanceling)
                    // Sent once per entry. The abort reply returns to the state saved in
                    // previousState.
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.AbortTransaction.toMiuraContainer()
                            )
                    )
            }

            is TransactionAbortingDeclined -> {

                if (old !is TransactionAbortingDeclined)
                    // Aborts after a failed authorization or validation. Its reply moves to
                    // TransactionWaitingAbort.
                    transport.command(

                            MiuraTransport.Command.Send(
                                    MiuraReader.Command.AbortTransaction.toMiuraContainer()
                            )
                    )
            }

            is TransactionWaitingAbort -> {

                if (old !is TransactionWaitingAbort)
                    // The timer tag is specific to the peripheral. WaitingAbortTimeout declines if
                    // no second reply came within ABORT_TRANSACTION_TIMEOUT_SEC seconds.
                    loop.schedule(waitingAbortTag, ABORT_TRANSACTION_TIMEOUT_SEC, TimeUnit.SECONDS) {
                        action(Action.WaitingAbortTimeout)
                    }
            }

            is TransactionCompletedDetachedFromReader ->

                if (old !is TransactionCompletedDetachedFromReader) post(Action.TransportDisconnected)

            is TransactionFailedDetachedFromReader ->

                if (old !is TransactionFailedDetachedFromReader) post(Action.TransportDisconnected)

            is ReaderState.Disconnecting -> {

                // Sent on every entry into Disconnecting, including a re-entry caused by a timeout
                // or an unsent command.
                transport.command(MiuraTransport.Command.Disconnect)
            }

            is ReaderState.Disconnected, is ReaderState.Invalid -> {

                // The observer is removed once the reader is down, so later transport states no
                // longer reach the reducer.
                transport.state.removeObserver(transportObserver)
            }

        }
    }

    /**
     * Sends the command as a solicited request only when the given state is of type T; otherwise
     * it logs that the command was dropped. reified lets the is-check use T at run time.
     */
    @Throws(IOException::class)
    private inline fun <reified T : ReaderState> doSendIfInState(state: ReaderState, command: ReaderCommand) {
        if (state is T)
            transport.command(MiuraTransport.Command.Send(command.toMiuraContainer(), false))
        else
            logger.d("Command: $command was dropped. Condition is not met.")
    }

    /**
     * Throws only outside the connection setup and teardown states. During Disconnecting,
     * Disconnected, AttachedToTransport and Connecting the action is absorbed and the state is
     * returned, so late actions on a dropped link do not throw. For example, SetReady while
     * Disconnecting stays Disconnecting, but SetReady while Ready throws UnsupportedActionError.
     */
    private fun throwIfConnected(current: ReaderState, action: Action): ReaderState {

        return when (current) {

            is State.Disconnecting,
            is State.Disconnected,
            is State.AttachedToTransport,
            is State.Connecting -> current
            else -> throw UnsupportedActionError(current, action)
        }
    }

    // Runs body on the response tag (tag 1), or returns null if there is none.
    private fun <T> TlvReader.withResponseTag(body: TlvTag.() -> T): T? =
        try {
            // Scans top-level tags up to the first one with tag 1 and consumes the tags before it.
            // A missing tag and an IOException both return null, which most callers turn into
            // Disconnecting.
            val tag = generateSequence { next() }
                .firstOrNull { it.tag == 1L }
            if (tag != null) {
                tag.body()
            } else {
                logger.e("Response doesn't contain info section")
                null
            }
        } catch (e: IOException) {
            logger.e("Error while processing command response", e)
            null
        }

    // Runs body on the status tag (tag 6), or returns null if there is none.
    private fun <T> TlvReader.withStatusTag(body: TlvTag.() -> T): T? =
        try {
            // Same search, but for tag 6. The log text is shared with the response variant.
            val tag = generateSequence { next() }
                .firstOrNull { it.tag == 6L }
            if (tag != null) {
                tag.body()
            } else {
                logger.e("Response doesn't contain info section")
                null
            }
        } catch (e: IOException) {
            logger.e("Error while processing command response", e)
            null
        }

    private fun TlvReader.toMap(): Map<Long, TlvTag> =
        try {
            // Collects the nested tags of the first tag 1 into a map keyed by tag number, where a
            // later duplicate replaces an earlier one. With no tag 1, or on an IOException, the
            // map is empty, so the 0x08L lookups find nothing and callers keep or drop their
            // state. The log text mentions Reset, but every map lookup goes through here.
            val infoTag = generateSequence { next() }
                .firstOrNull { it.tag == 1L }

            val reader = infoTag?.read()?: return mapOf()
            generateSequence { reader.next() }
                .map { it.tag to it }
                .toMap()

        } catch (e: IOException) {
            logger.e("Error while processing Reset command response", e)
            mapOf<Long, TlvTag>()
        }

    /**
     * Thrown from the Response reducer when a solicited reply arrives in a state that has no
     * handler.
     */
    private class UnexpectedResponseError(current: ReaderState, response: ResponseContainer) : AssertionError("Response $response is not expected in state $current")

    /**
     * Every input to the reducer. toString is what action() logs, and actions tied to a
     * transaction include its id.
     */
    sealed class Action {
        object Connect : Action() {
            override fun toString() = "Connect"
        }

        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }

        object TransportReady : Action() {
            override fun toString() = "TransportReady"
        }

        object TransportDisconnected : Action() {
            override fun toString() = "TransportDisconnected"
        }

        object CommandTimeout : Action() {
            override fun toString() = "CommandTimeout"
        }

        object CommandNotSent : Action() {
            override fun toString() = "CommandNotSent"
        }

        /**
         * Carries a ReaderCommand that command() did not recognise. Its reducer sends only the few
         * commands it lists, each in one state.
         */
        class Request(val command: ReaderCommand) : Action() {
            override fun toString() = "Request"
        }

        /**
         * Built from the transport's Received state. The reducer uses only response, whose isValid
         * and isUnsolicited flags decide the routing.
         */
        class Response(
            val command: RequestContainer?,
            val response: ResponseContainer
        ) : Action() {
            override fun toString() = "Response"
        }

        object InvalidTransport : Action() {
            override fun toString() = "InvalidTransport"
        }

        object FetchKeyStatus : Action() {
            override fun toString() = "FetchKeyStatus"
        }

        object SetKeyIsValid : Action() {
            override fun toString() = "SetKeyIsValid"
        }

        /**
         * Carries the injector's error into KeyInjectionFailed.
         */
        class SetInjectionFailed(val error: MiuraKeyInjector.Error) : Action() {
            override fun toString() = "SetInjectionFailed[$error]"
        }

        /**
         * The message is shown on the device when injection starts. The config travels through the
         * batch states.
         */
        class StartKeyInjection(val message: String, val config: KeyInjectionConfig) : Action() {
            override fun toString() = "StartKeyInjection"
        }

        /**
         * The command list is stored in KeyInjectionBatch, and results start empty.
         */
        class SetKeyInjectionBatch(
            val commands: List<ParametrisedCommand>,
            val config: KeyInjectionConfig
        ) : Action() {
            override fun toString() = "SetKeyInjectionBatch"
        }

        /**
         * Holds a builder, which the reducer builds and repacks into a RequestContainer.
         */
        class RunKeyInjectionCommand(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString() = "RunKeyInjectionCommand"
        }

        /**
         * These results replace the batch's collected results in KeyInjectionBatchResult.
         */
        class SetKeyInjectionBatchResult(
            val results: List<ByteArray>,
            val config: KeyInjectionConfig
        ) : Action() {
            override fun toString() = "SetKeyInjectionBatchResult"
        }

        /**
         * The message is displayed while configuration starts. The context is kept as the
         * configuration context through every batch.
         */
        class ConfigurationStart(
            val message: String,
            val context: ReaderConfigurator.ConfigurationContext
        ) : Action() {
            override fun toString() = "ConfigurationStart"
        }

        /**
         * The String context is stored per batch, next to the configuration context kept since the
         * start.
         */
        class ConfigurationBatch(
            val commands: List<ParametrisedCommand>,
            val context: String
        ) : Action() {
            override fun toString() = "ConfigurationBatch"
        }

        /**
         * Replaces the results collected reply by reply with the list the configurator reports.
         */
        class ConfigurationBatchResult(val result: List<ByteArray>, val context: String) :
            Action() {
            override fun toString() = "ConfigurationBatchResult"
        }

        /**
         * Carries what ConfigurationFinished keeps once the context is dropped.
         */
        class FinishConfiguration(
            val namedCommands: Map<String, NamedCommand>,
            val softwareUpdate: ReaderSoftwareUpdate,
            val pinByPassSupport: PinByPassSupported
        ) : Action() {
            override fun toString() = "FinishConfiguration"
        }

        class ConfigurationFailed(
            val error: ReaderConfigurator.Error,
            val message: String
        ) : Action() {
            override fun toString() = "ConfigurationFailed"
        }

        /**
         * The final configuration, carried through FetchingBatteryInfo into Configured.
         */
        class ConfigurationDone(val configuration: ReaderConfiguration) : Action() {
            override fun toString() = "ConfigurationDone"
        }

        object SetNotConfiguredState : Action() {
            override fun toString() = "SetNotConfiguredState"
        }

        /**
         * The message is displayed by mutate when SwitchingToReady is first entered.
         */
        class SetReady(val message: String) : Action() {
            override fun toString() = "SetReady"
        }

        /**
         * The message is displayed by mutate when SwitchingToWaitingForAmount is first entered.
         */
        class SetWaitingForAmount(val message: String) : Action() {
            override fun toString() = "SetWaitingForAmount"
        }

        /**
         * The transaction replaces nothing; it starts TransactionStarted with the card event seen
         * while idle.
         */
        class StartTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString() = "StartTransaction[${transaction.id}]"
        }

        /**
         * The payload replaces the validated payload in TransactionApproved.
         */
        class TransactionApproved(val id: UUID, val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "TransactionApproved[$id]"
        }

        /**
         * noResponse is passed to the transport send, and it also makes mutate post WaitForCard
         * right after the send.
         */
        class RequestCard(
            val transactionId: UUID,
            val command: ParametrisedCommand.Builder,
            val noResponse: Boolean
        ) : Action() {
            override fun toString() = "RequestCard[$transactionId]"
        }

        /**
         * The reason becomes the decline reason if the reader is still waiting for a card.
         */
        class RequestCardTimeout(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "RequestCardTimeout[$id]"
        }

        class WaitForCard(val transactionId: UUID) : Action() {
            override fun toString() = "WaitForCard[$transactionId]"
        }

        /**
         * The descriptors are stored in HasDescriptors.
         */
        class SetHasDescriptors(val transactionId: UUID, val descriptors: List<ByteArray>) :
            Action() {
            override fun toString() = "SetHasDescriptors[$transactionId]"
        }

        /**
         * The reason becomes the decline reason.
         */
        class FailDescriptorsFetching(
            val transactionId: UUID,
            val reason: TransactionFailureReason
        ) : Action() {
            override fun toString() = "FailDescriptorsFetching[$transactionId]"
        }

        /**
         * The transaction as updated with gratuity. Only its id is compared with the current one.
         */
        class SetGratuityValue(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetGratuityValue[${transaction.id}]"
        }

        class FailInstallment(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "FailInstallment[$id]"
        }

        class SelectInstallment(val id: UUID, val option: InstallmentOption) : Action() {
            override fun toString() = "SelectInstallment[$id]"
        }

        /**
         * The options and message go into ShowingWaitingForInstallmentMessage. mutate displays the
         * message.
         */
        class WaitForInstallment(
            val id: UUID,
            val options: List<InstallmentOption>,
            val message: String
        ) : Action() {
            override fun toString() = "WaitForInstallment[$id]"
        }

        /**
         * The transaction carries the final amount and replaces the stored one in HasFinalAmount.
         */
        class SetFinalAmount(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetFinalAmount[${transaction.id}]"
        }

        /**
         * The card event replaces the one held before in ShowingReadingCardMessage.
         */
        class ShowReadingCardMessage(
            val transactionId: UUID,
            val message: String,
            val cardEvent: ByteArray
        ) : Action() {
            override fun toString() = "ShowReadingCardMessage[$transactionId]"
        }

        /**
         * The events travel through the soft reset, software info and the later fetch states
         * alongside the replies.
         */
        class TransactionFetchSoftwareInfo(
            val transactionId: UUID,
            val events: List<ByteArray>
        ) : Action() {
            override fun toString() = "TransactionFetchSoftwareInfo[$transactionId]"
        }

        class TransactionFetchHardwareInfo(
            val transactionId: UUID,
            val events: List<ByteArray>
        ) : Action() {
            override fun toString() = "TransactionFetchHardwareInfo[$transactionId]"
        }

        class TransactionFetchBatteryInfo(
            val transactionId: UUID,
            val events: List<ByteArray>
        ) : Action() {
            override fun toString() = "TransactionFetchBatteryInfo[$transactionId]"
        }

        /**
         * The command is built into the request container that is sent with noResponse. The events
         * become the start of the response list.
         */
        class EmvTransactionStart(val transactionId: UUID,
                                  val message: String,
                                  val command: ParametrisedCommand.Builder,
                                  val events: List<ByteArray>,
                                  val transactionConfig: TransactionConfig) : Action() {
            override fun toString() = "EmvTransactionStart[$transactionId]"
        }

        class TransactionInitFail(val transactionId: UUID,
                                  val reason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionInitFail[$transactionId]"
        }

        /**
         * The command is built into the container that mutate sends on entry, and config is kept
         * for the authorizing message.
         */
        class StartSwipeTransaction(val transactionId: UUID,
                                    val command: ParametrisedCommand.Builder,
                                    val config: TransactionConfig) : Action() {
            override fun toString() = "StartSwipeTransaction[$transactionId]"
        }

        /**
         * The responses become the TransactionShowingAuthorizingMessage response list.
         * transactionConfig is used only after hardware info.
         */
        class ShowAuthMessage(val transactionId: UUID,
                              val message: String,
                              val transactionConfig: TransactionConfig,
                              val responses: List<ByteArray>) : Action() {
            override fun toString() = "ShowAuthMessage[$transactionId]"
        }

        /**
         * The payload and transactionConfig go straight into TransactionValidated.
         */
        class SkipOnlineAuth(val id: UUID,
                             val transactionConfig: TransactionConfig,
                             val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "SkipOnlineAuth[$id]"
        }

        /**
         * Created for MiuraPinEntranceManager's RunOnlineAuth. commands is a plain property copied
         * from the constructor parameter.
         */
        class TransactionAuthorizerBatch(val id: UUID,
                                         commands: List<ParametrisedCommand>,
                                         val transactionConfig: TransactionConfig) : Action() {
            val commands = commands
            override fun toString() = "TransactionAuthorizerBatch[$id]"
        }

        class TransactionAuthorizerBatchDone(val id: UUID) : Action() {
            override fun toString() = "TransactionAuthorizerBatchDone[$id]"
        }

        /**
         * The command's request container is sent from the reducer itself.
         */
        class TransactionAuthorizerRunCommand(val id: UUID,
                                              val command: ParametrisedCommand.Builder) : Action() {
            override fun toString() = "TransactionAuthorizerRunCommand[$id]"
        }

        class TransactionAuthorizerFailed(val id: UUID,
                                          val reason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionAuthorizerFailed[$id]"
        }

        /**
         * Created for TransactionAuthorizerReaderCommand.Batch. The command list is stored in
         * CheckingOnlinePin.
         */
        class CheckOnlinePin(val id: UUID,
                             commands: List<ParametrisedCommand>,
                             val transactionConfig: TransactionConfig) : Action() {
            val commands = commands
            override fun toString() = "CheckOnlinePin[$id]"
        }

        /**
         * command is a ParametrisedCommand whose builder() result is turned into the request
         * container.
         */
        class RunOnlinePinCommand(val id: UUID,
                                  val command: ParametrisedCommand,
                                  val responses: List<ByteArray>) : Action() {
            override fun toString() = "RunOnlinePinCommand[$id]"

        }

        /**
         * The responses become the list that is validated next.
         */
        class OnlinePinDone(val id: UUID,
                            val responses: List<ByteArray>) : Action() {
            override fun toString() = "OnlinePinDone[$id]"
        }

        class SetTransactionValidated(val id: UUID,
                                      val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "SetTransactionValidated[$id]"
        }

        class SetValidationFailed(val id: UUID,
                                  val reason: TransactionFailureReason) : Action() {
            override fun toString() = "SetValidationFailed[$id]"
        }

        /**
         * The transaction is the restarted copy placed back in HasFinalAmount. failureReason is
         * used only on a detached link.
         */
        class TransactionValidationRestart(val transaction: TransactionInfo, val failureReason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionValidationRestart[${transaction.id}]"
        }

        /**
         * The message prompts for the signature. merchantInfo and payload are kept through
         * signature collection.
         */
        class TransactionRequireSignature(val id: UUID,
                                          val message: String,
                                          val merchantInfo: MerchantInfo,
                                          val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "TransactionRequireSignature[$id]"
        }

        class TransactionSignatureCollected(val id: UUID,
                                            val signature: Signature) : Action() {
            override fun toString() = "TransactionSignatureCollected[$id]"
        }

        class TransactionSignatureFailed(val id: UUID,
                                         val reason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionSignatureFailed[$id]"
        }

        /**
         * The message is displayed on entering DisplayApprovedMessage.
         */
        class ShowApprovedMessage(val transactionId: UUID,
                                  val message: String) : Action() {
            override fun toString() = "ShowApprovedMessage[$transactionId]"
        }

        class SetApprovedMessageShown(val transactionId: UUID) : Action() {
            override fun toString() = "SetApprovedMessageShown[$transactionId]"
        }

        class GetCardStatus(val transactionId: UUID) : Action() {
            override fun toString() = "GetCardStatus[$transactionId]"
        }

        /**
         * The message is sent straight to the device from the reducer.
         */
        class ShowRemoveCardMessage(val transactionId: UUID,
                                    val message: String) : Action() {
            override fun toString() = "ShowRemoveCardMessage[$transactionId]"
        }

        class RemoveCard(val transactionId: UUID) : Action() {
            override fun toString() = "RemoveCard[$transactionId]"
        }

        class ShowThankYouMessage(val transactionId: UUID,
                                  val message: String) : Action() {
            override fun toString() = "ShowThankYouMessage[$transactionId]"
        }

        class ShowPaymentCanceledMessage(val transactionId: UUID,
                                         val message: String) : Action() {
            override fun toString() = "ShowPaymentCanceledMessage[$transactionId]"
        }

        class CompleteTransaction(val transactionId: UUID) : Action() {
            override fun toString() = "CompleteTransaction[$transactionId]"
        }

        /**
         * Ignored unless the current transaction state has this id.
         */
        class CancelTransaction(val transactionId: UUID,
                                val reason: TransactionFailureReason) : Action() {
            override fun toString() = "CancelTransaction[$transactionId]"
        }

        /**
         * Valid only in TransactionCompleted; elsewhere it goes through throwIfConnected.
         */
        object StopTransaction : Action() {
            override fun toString() = "StopTransaction"
        }

        /**
         * Scheduled by mutate, so it carries no transaction id and acts on whatever
         * TransactionWaitingAbort is current.
         */
        object WaitingAbortTimeout : Action() {
            override fun toString() = "WaitingAbortTimeout"
        }
    }
}
