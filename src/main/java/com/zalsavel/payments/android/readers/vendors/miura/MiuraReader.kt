/*
 * Defines the Miura card reader's contract: a factory that builds a reader from a Bluetooth
 * peripheral and a name, the closed set of states the reader moves through, and the commands it
 * can be sent. Most states are immutable snapshots that carry everything gathered so far, such as
 * reader info, stats, configuration, the transaction and raw card-event bytes. Moving to the next
 * step therefore means building a new object that copies those values and adds or drops one or
 * two. Each state also implements an interface from the payment, configuration or key-injection
 * packages, which lets generic managers recognise a step without knowing Miura types. Each state
 * and command overrides toString with a short label, some with a reason, error name or transaction
 * id appended.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.InstallmentManager
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.PaymentCanceledMessageState
import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.ThankYouMessageState
import com.zalsavel.payments.android.payment.TransactionApprovedMessageState
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.payment.TransactionValidatorState
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.miura.MiuraDescriptorsFetcher
import com.zalsavel.payments.android.payment.vendors.miura.MiuraPinEntranceManager
import com.zalsavel.payments.android.payment.vendors.miura.MiuraTransactionInitializer
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.miura.command.RequestContainer
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.KeyInjectionConfig
import com.zalsavel.payments.android.readers.vendors.miura.keyinject.MiuraKeyInjector

/**
 * Reader specialised for Miura hardware; beyond Reader it declares only the nested factory, the
 * State hierarchy and the Command types, so all behaviour lives in the implementation the factory
 * builds.
 */
internal interface MiuraReader : Reader {
    /**
     * The companion is itself a function of (Peripheral, String), so callers can write
     * MiuraReader(peripheral, name), and the companion can be passed anywhere a reader factory of
     * that shape is expected.
     */
    companion object : (Peripheral, String) -> MiuraReader {

        /**
         * Each invocation constructs a new MiuraReaderImpl and passes it a transport obtained from
         * MiuraTransport.create for the peripheral's address, so the reader is bound to that
         * address from construction.
         */
        override fun invoke(peripheral: Peripheral, name: String): MiuraReader {
            // EventsLoop.readers supplies the shared reader collection this reader is created
            // with. It is called on every invocation rather than being captured once.
            return MiuraReaderImpl(peripheral, name, EventsLoop.readers, MiuraTransport.create(peripheral.address))
        }
    }

    /**
     * Closed hierarchy: the set of State subclasses is fixed at compile time, so a when over State
     * can be exhaustive. The singletons are objects, but the other states are plain classes, not
     * data classes. Their equality is therefore reference identity, and two states built from the
     * same values are not equal, so callers should match on type rather than compare instances.
     */
    sealed class State : ReaderState {
        /**
         * Starting point of the reader; as an object it is a single instance, so state == Initial
         * and is-checks give the same answer.
         */
        object Initial : State(), ReaderState.Initial {
            override fun toString(): String {
                return "Initial"
            }
        }

        /**
         * Transitional state during teardown; as an object it carries no data about which session
         * is ending.
         */
        object Disconnecting : State(), ReaderState.Disconnecting {
            override fun toString(): String {
                return "Disconnecting"
            }
        }

        /**
         * Terminal singleton for a closed connection; it keeps no info, stats or configuration
         * from before the disconnect.
         */
        object Disconnected : State(), ReaderState.Disconnected {
            override fun toString(): String {
                return "Disconnected"
            }
        }

        /**
         * AttachedToTransport, Connecting and UnknownHardware all implement
         * ReaderState.Connecting. Generic code therefore sees all three as a connection in
         * progress, and only the concrete Miura type tells them apart.
         */
        object AttachedToTransport : State(), ReaderState.Connecting {
            override fun toString(): String {
                return "AttachedToTransport"
            }
        }

        object Connecting : State(), ReaderState.Connecting {
            override fun toString(): String {
                return "Connecting"
            }
        }

        /**
         * Carries no data at all, unlike Unknown just below, which keeps the capabilities that
         * were read from the device.
         */
        object UnknownHardware : State(), ReaderState.Connecting {
            override fun toString(): String {
                return "UnknownHardware"
            }
        }

        /**
         * Holds only ReaderCapabilities and no CardReaderInfo, so code that needs reader info
         * cannot get it from this state.
         */
        class Unknown(val capabilities: ReaderCapabilities) : State(), ReaderState.Unknown {
            override fun toString(): String {
                return "Unknown"
            }
        }

        /**
         * Exposes info through the key injector's NoKeyInjected interface, so key-injection code
         * can match this state without depending on Miura state types.
         */
        class NoKeyInjected(override val info: CardReaderInfo) : State(), MiuraKeyInjector.State.NoKeyInjected {
            override fun toString(): String {
                return "NoKeyInjected"
            }
        }

        /**
         * Implements no shared interface beyond State, and info is a plain val rather than an
         * override, so only Miura-specific code can recognise this state.
         */
        class FetchingKeyStatus(val info: CardReaderInfo) : State() {
            override fun toString(): String {
                return "NoKeyInjected"
            }
        }

        /**
         * keyStatus is an Int passed through unchanged; nothing in these declarations interprets
         * its value.
         */
        class InjectedKeyState(
                override val info: CardReaderInfo,
                override val keyStatus: Int
        ) : State(), MiuraKeyInjector.State.InjectedKeyState {
            override fun toString(): String {
                return "InjectedKeyState"
            }
        }

        /**
         * Carries the RequestContainer for the request being sent. KeyInjectionStarted keeps info
         * and config but drops command, so the request object is reachable only while the reader
         * is in this state.
         */
        class KeyInjectionStarting(
                override val info: CardReaderInfo,
                val config: KeyInjectionConfig,
                val command: RequestContainer
        ) : State(), MiuraKeyInjector.State {
            override fun toString(): String {
                return "KeyInjectionStarting"
            }
        }

        /**
         * Exposes info and config through MiuraKeyInjector.State.InjectionStarted; config is the
         * same KeyInjectionConfig object carried from KeyInjectionStarting unless a new one is
         * built.
         */
        class KeyInjectionStarted(
                override val info: CardReaderInfo,
                override val config: KeyInjectionConfig
        ) : State(), MiuraKeyInjector.State.InjectionStarted {
            override fun toString(): String {
                return "KeyInjectionStarted"
            }
        }

        /**
         * Holds the batch of ParametrisedCommand to run together with the raw ByteArray results
         * collected so far, both exposed through the key injector's InjectionBatch interface.
         */
        class KeyInjectionBatch(
                override val info: CardReaderInfo,
                override val config: KeyInjectionConfig,
                override val commands: List<ParametrisedCommand>,
                override val results: List<ByteArray>
        ) : State(), MiuraKeyInjector.State.InjectionBatch {
            override fun toString(): String {
                return "KeyInjectionBatch"
            }
        }

        /**
         * Same four values as KeyInjectionBatch plus the RequestContainer currently in flight. It
         * implements only the base MiuraKeyInjector.State, so code that matches InjectionBatch
         * does not match this state.
         */
        class WaitingKeyInjectionCommand(
                override val info: CardReaderInfo,
                val config: KeyInjectionConfig,
                val commands: List<ParametrisedCommand>,
                val results: List<ByteArray>,
                val command: RequestContainer
        ) : State(), MiuraKeyInjector.State {
            override fun toString(): String {
                return "KeyInjectionBatch"
            }
        }

        /**
         * Keeps the collected results but drops the command list, so code reading this state can
         * see the outputs of the batch but not the commands that produced them.
         */
        class KeyInjectionBatchResult(
                override val info: CardReaderInfo,
                override val config: KeyInjectionConfig,
                override val results: List<ByteArray>
        ) : State(), MiuraKeyInjector.State.InjectionBatchResult {
            override fun toString(): String {
                return "KeyInjectionBatchResult"
            }
        }

        /**
         * Records the MiuraKeyInjector.Error together with info, which stays available so the
         * reader identity is not lost on failure.
         */
        class KeyInjectionFailed(
                override val info: CardReaderInfo,
                override val error: MiuraKeyInjector.Error
        ) : State(), MiuraKeyInjector.State.InjectionFailed {
            override fun toString(): String {
                return "KeyInjectionFailed"
            }
        }


        /**
         * Reader identified but without configuration; only info is held, with no stats or
         * ReaderConfiguration yet.
         */
        class NotConfigured(override val info: CardReaderInfo) : State(), ReaderState.NotConfigured {
            override fun toString(): String {
                return "NotConfigured"
            }
        }

        /**
         * Carries a message alongside the configuration context. Only info is an override; message
         * and configurationContext are plain vals, and the state implements just the base
         * ReaderConfigurator.State, so configurator code matching Started does not match it.
         */
        class ConfigurationStarting(override val info: CardReaderInfo, val message: String, val configurationContext: ReaderConfigurator.ConfigurationContext) : State(), ReaderConfigurator.State {
            override fun toString(): String {
                return "ConfigurationStarting"
            }
        }
        /**
         * Exposes the configuration context through ReaderConfigurator.State.Started; unlike
         * ConfigurationStarting it carries no message.
         */
        class ConfigurationStarted(
            override val info: CardReaderInfo,
            override val configurationContext: ReaderConfigurator.ConfigurationContext
        ) : State(), ReaderConfigurator.State.Started {
            override fun toString(): String {
                return "ConfigurationStarted"
            }
        }
        /**
         * Holds the commands of the current configuration batch, a context string and the raw
         * results collected so far, all exposed through ReaderConfigurator.State.Batch.
         */
        class ConfigurationBatch(
            override val info: CardReaderInfo,
            override val configurationContext: ReaderConfigurator.ConfigurationContext,
            override val commands: List<ParametrisedCommand>,
            override val context: String,
            override val results: List<ByteArray>
        ) : State(), ReaderConfigurator.State.Batch {
            override fun toString(): String {
                return "ConfigurationBatch"
            }
        }
        /**
         * Keeps the results and the context string but not the command list, exposed through
         * ReaderConfigurator.State.BatchResult.
         */
        class ConfigurationResult(
            override val info: CardReaderInfo,
            override val configurationContext: ReaderConfigurator.ConfigurationContext,
            override val results: List<ByteArray>,
            override val context: String
        ) : State(), ReaderConfigurator.State.BatchResult {
            override fun toString(): String {
                return "ConfigurationResult"
            }
        }
        /**
         * Carries the outputs of configuration: named commands keyed by String, the PIN bypass
         * support and the software update. No configurationContext is kept past this point.
         */
        class ConfigurationFinished(
                override val info: CardReaderInfo,
                override val namedCommands: Map<String, NamedCommand>,
                override val pinByPassSupport: PinByPassSupported,
                override val softwareUpdate: ReaderSoftwareUpdate
        ) : State(), ReaderConfigurator.State.CommunicationFinished {
            override fun toString(): String {
                return "ConfigurationFinished"
            }
        }
        /**
         * toString appends the error's name, for example ConfigurationFailing(X) for an error
         * named X. The message is held here, and ConfigurationFailed below keeps the error but
         * drops the message.
         */
        class ConfigurationFailing(override val info: CardReaderInfo, val error: ReaderConfigurator.Error, val message: String) : State(), ReaderConfigurator.State {
            override fun toString(): String {
                return "ConfigurationFailing(${error.name})"
            }
        }
        /**
         * Final failure state of configuration; it exposes the error through
         * ReaderConfigurator.State.Failed.
         */
        class ConfigurationFailed(override val info: CardReaderInfo, override val error: ReaderConfigurator.Error) : State(), ReaderConfigurator.State.Failed {
            override fun toString(): String {
                return "ConfigurationFailed"
            }
        }

        /**
         * First post-configuration step: it holds the ReaderConfiguration, FetchingCardState adds
         * a ReaderBatteryState, and Configured then carries CardReaderStats instead of the battery
         * state. Both fetching states implement ReaderState.Configuring.
         */
        class FetchingBatteryInfo(
                override val info: CardReaderInfo,
                val configuration: ReaderConfiguration
        ) : State(), ReaderState.Configuring {
            override fun toString(): String {
                return "FetchingBatteryInfo"
            }
        }

        /**
         * Same as FetchingBatteryInfo plus the battery state already obtained, so both values are
         * available together when this step completes.
         */
        class FetchingCardState(
                override val info: CardReaderInfo,
                val configuration: ReaderConfiguration,
                val batteryState: ReaderBatteryState
        ) : State(), ReaderState.Configuring {
            override fun toString(): String {
                return "FetchingCardState"
            }
        }

        /**
         * First state that carries info, stats and configuration together; the ready, waiting and
         * transaction states below all keep these three values.
         */
        class Configured(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration
        ) : State(), ReaderState.Configured {
            override fun toString(): String {
                return "Configured"
            }
        }

        /**
         * Implements ReaderState.Ready but not TransactionReaderStates.ReadyForTransaction.
         * Generic code therefore sees the reader as ready, while only Ready and WaitingForAmount
         * are accepted as ready for a transaction. It carries message text, and Ready keeps the
         * same values minus the message.
         */
        class SwitchingToReady(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                val message: String,
                val cardEvent: ByteArray?
        ) : State(), ReaderState.Ready {
            override fun toString(): String {
                return "SwitchingToReady"
            }
        }

        /**
         * cardEvent is nullable here and in the states leading up to a presented card.
         * TransactionCardPresented, ShowingReadingCardMessage and ReadingCard declare it as
         * non-null ByteArray, so a null value cannot be carried into them.
         */
        class Ready(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                val cardEvent: ByteArray?
        ) : State(), ReaderState.Ready, TransactionReaderStates.ReadyForTransaction {
            override fun toString(): String {
                return "Ready"
            }
        }

        /**
         * Mirror of SwitchingToReady for the amount step: it holds the message plus the Ready
         * values, and it implements ReaderState.WaitingForAmount but not ReadyForTransaction.
         */
        class SwitchingToWaitingForAmount(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                val message: String,
                val cardEvent: ByteArray?
        ) : State(), ReaderState.WaitingForAmount {
            override fun toString(): String {
                return "SwitchingToWaitingForAmount"
            }
        }

        /**
         * Like Ready, this implements ReadyForTransaction, so a transaction can be started from
         * either of the two states.
         */
        class WaitingForAmount(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                val cardEvent: ByteArray?
        ) : State(), ReaderState.WaitingForAmount, TransactionReaderStates.ReadyForTransaction {
            override fun toString(): String {
                return "WaitingForAmount"
            }
        }


        /**
         * First state holding TransactionInfo. Each transaction state below keeps info, stats,
         * configuration and transaction, and most add their own step-specific values.
         */
        class TransactionStarted(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val cardEvent: ByteArray?
        ) : State(), TransactionReaderStates.TransactionStarted {
            override fun toString(): String {
                return "TransactionStarted"
            }
        }

        /**
         * Declared inside State but implements only GratuityManager.State.HasGratuityValue, not
         * State. It is therefore not a MiuraReader.State subtype: it cannot be passed where State
         * is expected, such as TransactionCanceling.previousState, and a when over State does not
         * include it.
         */
        class HasGratuityValue(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val cardEvent: ByteArray?
        ) : GratuityManager.State.HasGratuityValue {
            override fun toString(): String {
                return "HasGratuityValue"
            }
        }

        /**
         * Also outside the State hierarchy; it implements only the base TransactionReaderStates.
         * It carries the installment options, a message and an optional failure reason, which may
         * be null.
         */
        class ShowingWaitingForInstallmentMessage(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val options: List<InstallmentOption>,
                val message: String,
                val cardEvent: ByteArray?,
                val reason: TransactionFailureReason?
        ) : TransactionReaderStates {
            override fun toString(): String {
                return "ShowingWaitingForInstallmentMessage"
            }
        }

        /**
         * Exposes the list of installment options through
         * InstallmentManager.State.WaitingForInstallment; like the gratuity state, it does not
         * extend State.
         */
        class WaitingForInstallment(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val options: List<InstallmentOption>,
                val cardEvent: ByteArray?
        ) : InstallmentManager.State.WaitingForInstallment {
            override fun toString(): String {
                return "WaitingForInstallment"
            }
        }

        /**
         * Narrows the options list to the single InstallmentOption chosen; it keeps cardEvent but
         * not the full list.
         */
        class InstallmentSelected(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val option: InstallmentOption,
                val cardEvent: ByteArray?
        ) : InstallmentManager.State.InstallmentSelected {
            override fun toString(): String {
                return "InstallmentSelected"
            }
        }

        /**
         * Transaction with its final amount settled; this is another nested class that does not
         * extend State, seen by generic code only as TransactionReaderStates.HasFinalAmount.
         */
        class HasFinalAmount(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val cardEvent: ByteArray?
        ) : TransactionReaderStates.HasFinalAmount {
            override fun toString(): String {
                return "HasFinalAmount"
            }
        }

        /**
         * Holds the RequestContainer for the card request and a noResponse flag that is stored as
         * given; nothing here reads it. It is seen generically as
         * TransactionReaderStates.FetchingDescriptors.
         */
        class SendingRequestCardCommand(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val command: RequestContainer,
                val noResponse: Boolean,
                val cardEvent: ByteArray?
        ) : State(), TransactionReaderStates.FetchingDescriptors {
            override fun toString(): String {
                return "SendingRequestCardCommand"
            }
        }

        /**
         * Carries no cardEvent field, so any nullable event held by earlier states is not present
         * in this state.
         */
        class TransactionWaitingForCard(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo
        ) : State(), MiuraDescriptorsFetcher.State {
            override fun toString(): String {
                return "TransactionWaitingForCard"
            }
        }

        /**
         * digits is a plain Int count carried for the contactless PIN prompt. Both this and
         * PinEntrance implement TransactionReaderStates.PinEntrance, so generic code cannot tell
         * the two apart by that interface.
         */
        class CtlsPinEntrance(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val digits: Int
        ) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String {
                return "CtlsPinEntrance"
            }
        }

        /**
         * cardEvent is non-null here and overrides MiuraDescriptorsFetcher.State.CardPresented, so
         * constructing this state requires the raw event bytes.
         */
        class TransactionCardPresented(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val cardEvent: ByteArray
        ) : State(), MiuraDescriptorsFetcher.State.CardPresented {
            override fun toString(): String {
                return "TransactionCardPresented"
            }
        }

        /**
         * Common view over DescriptorsFetchingFailed and DescriptorsFetchingFailedStatsUpdate,
         * letting code read their shared context after a single type check. It declares no status
         * or response, because only DescriptorsFetchingFailed has those values.
         */
        interface DescriptorsFetchingFailures {
            val info: CardReaderInfo
            val stats: CardReaderStats
            val configuration: ReaderConfiguration
            val transaction: TransactionInfo
            val cardEvent: ByteArray?
        }

        /**
         * Keeps the numeric status and the raw response bytes of the failed fetch next to the
         * transaction context, exposed through MiuraDescriptorsFetcher.State.Failed.
         */
        class DescriptorsFetchingFailed(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val status: Int,
                override val response: ByteArray,
                override val cardEvent: ByteArray?
        ) : State(), MiuraDescriptorsFetcher.State.Failed, DescriptorsFetchingFailures {
            override fun toString(): String {
                return "DescriptorsFetchingFailed"
            }
        }

        /**
         * Same context as DescriptorsFetchingFailed but without status and response. It implements
         * only the base MiuraDescriptorsFetcher.State, so code matching Failed does not match it.
         */
        class DescriptorsFetchingFailedStatsUpdate(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val cardEvent: ByteArray?
        ) : State(), MiuraDescriptorsFetcher.State, DescriptorsFetchingFailures {
            override fun toString(): String {
                return "DescriptorsFetchingFailedStatsUpdate"
            }
        }

        /**
         * descriptors defaults to an empty list when omitted, so consumers must handle zero
         * descriptors. toString embeds the transaction id, for example HasDescriptors[42] when the
         * id is 42.
         */
        class HasDescriptors(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val descriptors: List<ByteArray> = emptyList()
        ) : State(), TransactionReaderStates.HasDescriptors {
            override fun toString(): String {
                return "HasDescriptors[${transaction.id}]"
            }
        }

        /**
         * Carries a message and a non-null cardEvent and is seen generically as
         * TransactionsInitializer.State.Initializing. ReadingCard keeps the same event without the
         * message.
         */
        class ShowingReadingCardMessage(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val message: String,
                val cardEvent: ByteArray
        ) : State(), TransactionsInitializer.State.Initializing {
            override fun toString(): String {
                return "ShowingReadingCardMessage"
            }
        }

        /**
         * Exposes the non-null cardEvent through MiuraTransactionInitializer.State.ReadingCard.
         */
        class ReadingCard(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val cardEvent: ByteArray
        ) : State(), MiuraTransactionInitializer.State.ReadingCard {
            override fun toString(): String {
                return "ReadingCard"
            }
        }

        /**
         * Starts a chain in which each fetching state carries an events list and its matching info
         * state adds the raw response bytes: soft reset, then software info, hardware and battery.
         */
        class TransactionDoingSoftReset(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val events: List<ByteArray>
        ) : State(), MiuraTransactionInitializer.State {
            override fun toString(): String {
                return "TransactionDoingSoftReset"
            }
        }

        /**
         * Adds the raw response to the events list, both exposed through
         * MiuraTransactionInitializer.State.SoftwareInfo.
         */
        class TransactionSoftwareInfo(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val events: List<ByteArray>,
                override val response: ByteArray
        ) : State(), MiuraTransactionInitializer.State.SoftwareInfo {
            override fun toString(): String {
                return "TransactionSoftwareInfo"
            }
        }

        /**
         * Carries only the events list forward; it implements the base initializer State, so
         * HardwareInfo matchers do not see it.
         */
        class TransactionFetchingHardwareInfo(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val events: List<ByteArray>
        ) : State(), MiuraTransactionInitializer.State {
            override fun toString(): String {
                return "TransactionFetchingHardwareInfo"
            }
        }

        /**
         * Holds the hardware response bytes next to the events list carried along the chain.
         */
        class TransactionHardwareInfo(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val events: List<ByteArray>,
                override val response: ByteArray
        ) : State(), MiuraTransactionInitializer.State.HardwareInfo {
            override fun toString(): String {
                return "TransactionHardwareInfo"
            }
        }

        /**
         * Same shape as TransactionFetchingHardwareInfo, differing only in type, so the concrete
         * class is the only way to tell the step.
         */
        class TransactionFetchingBatteryInfo(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val events: List<ByteArray>
        ) : State(), MiuraTransactionInitializer.State {
            override fun toString(): String {
                return "TransactionFetchingBatteryInfo"
            }
        }

        /**
         * Holds the battery response bytes, exposed through
         * MiuraTransactionInitializer.State.BatteryInfo.
         */
        class TransactionBatteryInfo(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val events: List<ByteArray>,
                override val response: ByteArray
        ) : State(), MiuraTransactionInitializer.State.BatteryInfo {
            override fun toString(): String {
                return "TransactionBatteryInfo"
            }
        }

        /**
         * Combines the transaction config, a message, the RequestContainer being sent and the
         * accumulated events list; none of these are exposed through a specific initializer
         * sub-interface.
         */
        class StartingEmvTransaction(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val transactionConfig: TransactionConfig,
                val message: String,
                val command: RequestContainer,
                val events: List<ByteArray>
        ) : State(), MiuraTransactionInitializer.State {
            override fun toString(): String {
                return "StartingEmvTransaction"
            }
        }

        /**
         * Unlike the EMV start it carries no events and no message, only the config and the
         * request being sent.
         */
        class StartingSwipeTransaction(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val transactionConfig: TransactionConfig,
                val command: RequestContainer
        ) : State(), MiuraTransactionInitializer.State {
            override fun toString(): String {
                return "StartingSwipeTransaction"
            }
        }

        /**
         * Holds the raw response to the swipe start next to the transaction config.
         */
        class SwipeTransactionStarted(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val response: ByteArray
        ) : State(), MiuraTransactionInitializer.State.SwipeTransactionStarted {
            override fun toString(): String {
                return "SwipeTransactionStarted"
            }
        }

        /**
         * Holds the ParametrisedCommand list for the online PIN step; there is no digit count yet,
         * since that first appears in WaitingOnlinePinCommand.
         */
        class CheckingOnlinePin(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val commands: List<ParametrisedCommand>
        ) : State(), MiuraPinEntranceManager.State.CheckingOnlinePin {
            override fun toString(): String {
                return "CheckingOnlinePin"
            }
        }

        /**
         * Carries the PIN digit count, the command list, the responses gathered so far and the
         * RequestContainer in flight. Only the values declared by MiuraPinEntranceManager.State
         * are overrides.
         */
        class WaitingOnlinePinCommand(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val digits: Int,
                val commands: List<ParametrisedCommand>,
                val responses: List<ByteArray>,
                val command: RequestContainer
        ) : State(), MiuraPinEntranceManager.State {
            override fun toString(): String {
                return "WaitingOnlinePinCommand"
            }
        }

        /**
         * Holds both the accumulated responses list and a separate single response, all exposed
         * through MiuraPinEntranceManager.State.OnlinePinResponse.
         */
        class OnlinePinResponse(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val digits: Int,
                override val commands: List<ParametrisedCommand>,
                override val responses: List<ByteArray>,
                override val response: ByteArray
        ) : State(), MiuraPinEntranceManager.State.OnlinePinResponse {
            override fun toString(): String {
                return "OnlinePinResponse"
            }
        }

        /**
         * Besides digits, it keeps the transaction config, a message and a list of responses, none
         * of which are part of the PinEntrance interface.
         */
        class PinEntrance(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val digits: Int,
                val transactionConfig: TransactionConfig,
                val message: String,
                val response: List<ByteArray>
        ) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String {
                return "PinEntrance"
            }
        }

        /**
         * Carries a message together with the response list; TransactionAuthRequired keeps the
         * same response list without the message.
         */
        class TransactionShowingAuthorizingMessage(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val transactionConfig: TransactionConfig,
                val response: List<ByteArray>,
                val message: String
        ) : State(), MiuraTransactionInitializer.State {
            override fun toString(): String {
                return "TransactionAuthRequired"
            }
        }

        /**
         * Entry into authorisation; it exposes the transaction config and the response list
         * through TransactionAuthorizerState.Required.
         */
        class TransactionAuthRequired(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val response: List<ByteArray>
        ) : State(), TransactionAuthorizerState.Required {
            override fun toString(): String {
                return "TransactionAuthRequired"
            }
        }

        /**
         * Holds the authorisation commands and the results collected so far, seen generically as
         * TransactionAuthorizerState.Batch.
         */
        class TransactionAuthBatch(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val commands: List<ParametrisedCommand>,
                override val results: List<ByteArray>
        ) : State(), TransactionAuthorizerState.Batch {
            override fun toString(): String {
                return "TransactionAuthBatch"
            }
        }

        /**
         * Same values as TransactionAuthBatch, but commands and results are plain vals and only
         * the base TransactionAuthorizerState is implemented, so Batch matchers skip it.
         */
        class TransactionAuthBatchWaiting(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                val commands: List<ParametrisedCommand>,
                val results: List<ByteArray>
        ) : State(), TransactionAuthorizerState {
            override fun toString(): String {
                return "TransactionAuthBatchWaiting"
            }
        }


        /**
         * Drops both commands and results; only the transaction config remains once authorisation
         * batches are done.
         */
        class TransactionAuthBatchDone(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig
        ) : State(), TransactionAuthorizerState.BatchDone {
            override fun toString(): String {
                return "TransactionAuthBatchDone"
            }
        }

        /**
         * isDetachedFromReader is carried through validation, approval and signature collection,
         * so later states keep the same flag without recomputing it.
         */
        class TransactionValidating(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val response: List<ByteArray>,
                override val isDetachedFromReader: Boolean
        ) : State(), TransactionValidatorState.Validating {
            override fun toString(): String {
                return "TransactionValidating"
            }
        }

        /**
         * Replaces the response list with the TransactionApprovedPayload; the payload is kept by
         * the approved, signature, card-removal and message states that follow.
         */
        class TransactionValidated(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val payload: TransactionApprovedPayload,
                override val isDetachedFromReader: Boolean
        ) : State(), TransactionValidatorState.Validated {
            override fun toString(): String {
                return "TransactionValidated"
            }
        }

        /**
         * Carries merchant info, the payload and a message, but no isDetachedFromReader;
         * SignatureCollected declares that flag again.
         */
        class SignatureCollecting(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val merchantInfo: MerchantInfo,
                override val payload: TransactionApprovedPayload,
                val message: String
        ) : State(), TransactionSignatureCollectorState.Collecting {
            override fun toString(): String {
                return "SignatureCollecting"
            }
        }

        /**
         * Adds the collected Signature and the detachment flag to the payload and merchant info.
         */
        class SignatureCollected(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val merchantInfo: MerchantInfo,
                override val payload: TransactionApprovedPayload,
                override val signature: Signature,
                override val isDetachedFromReader: Boolean
        ) : State(), TransactionSignatureCollectorState.Collected {
            override fun toString(): String {
                return "SignatureCollected"
            }
        }

        /**
         * Keeps merchant info and the payload but no signature, exposed through
         * TransactionSignatureCollectorState.Canceled.
         */
        class SignatureCanceled(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val merchantInfo: MerchantInfo,
                override val payload: TransactionApprovedPayload
        ) : State(), TransactionSignatureCollectorState.Canceled {
            override fun toString(): String {
                return "SignatureCanceled"
            }
        }

        /**
         * toString returns the short label Approved; the payload and the detachment flag remain
         * available to generic code through TransactionReaderStates.Approved.
         */
        class TransactionApproved(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val payload: TransactionApprovedPayload,
                override val isDetachedFromReader: Boolean
        ) : State(), TransactionReaderStates.Approved {
            override fun toString(): String {
                return "Approved"
            }
        }

        /**
         * toString interpolates reason, so its text depends on TransactionFailureReason.toString.
         * It implements only the base TransactionReaderStates.
         */
        class TransactionAbortingDeclined(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val transactionConfig: TransactionConfig,
                val reason: TransactionFailureReason
        ) : State(), TransactionReaderStates {
            override fun toString(): String {
                return "TransactionAbortingDeclined($reason)"
            }
        }

        /**
         * Same values and toString pattern as TransactionAbortingDeclined and, like it, is visible
         * generically only through the base interface.
         */
        class TransactionWaitingAbort(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val transactionConfig: TransactionConfig,
                val reason: TransactionFailureReason
        ) : State(), TransactionReaderStates {
            override fun toString(): String {
                return "TransactionWaitingAbort($reason)"
            }
        }

        /**
         * transactionConfig is nullable here, unlike the other failure states, so a decline can be
         * represented even when no config exists.
         */
        class TransactionDeclined(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig?,
                override val reason: TransactionFailureReason
        ) : State(), TransactionReaderStates.Declined {
            override fun toString(): String {
                return "Declined($reason)"
            }
        }

        /**
         * Start of the card-removal sequence: waiting for status, then card still present, then
         * card removed. Each carries the payload and config and maps to a RemoveCardState
         * interface.
         */
        class WaitingCardStatus(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val payload: TransactionApprovedPayload
        ) : State(), RemoveCardState.WaitingCardStatus {
            override fun toString(): String {
                return "WaitingCardStatus"
            }
        }

        /**
         * Same values as WaitingCardStatus; only the type, RemoveCardState.CardStatus,
         * distinguishes it.
         */
        class CardPresentStatus(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val payload: TransactionApprovedPayload
        ) : State(), RemoveCardState.CardStatus {
            override fun toString(): String {
                return "CardPresentStatus"
            }
        }

        /**
         * Final card-removal step; it exposes the same payload and config through
         * RemoveCardState.CardIsRemoved.
         */
        class CardIsRemoved(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val payload: TransactionApprovedPayload
        ) : State(), RemoveCardState.CardIsRemoved {
            override fun toString(): String {
                return "CardIsRemoved"
            }
        }

        /**
         * Carries the message text and plain config and payload values; ShowingApprovedMessage
         * below exposes config and payload through TransactionApprovedMessageState but has no
         * message.
         */
        class DisplayApprovedMessage(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val transactionConfig: TransactionConfig,
                val payload: TransactionApprovedPayload,
                val message: String
        ) : State(), TransactionReaderStates {
            override fun toString(): String {
                return "DisplayApprovedMessage"
            }
        }

        /**
         * Seen generically as TransactionApprovedMessageState.ShowingApprovedMessage; it holds no
         * message text of its own.
         */
        class ShowingApprovedMessage(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val payload: TransactionApprovedPayload
        ) : State(), TransactionApprovedMessageState.ShowingApprovedMessage {
            override fun toString(): String {
                return "ShowingApprovedMessage"
            }
        }

        /**
         * Same values as ShowingApprovedMessage, differing only in the interface it implements.
         */
        class ApprovedMessageShown(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val payload: TransactionApprovedPayload
        ) : State(), TransactionApprovedMessageState.ApprovedMessageShown {
            override fun toString(): String {
                return "ApprovedMessageShown"
            }
        }

        /**
         * Carries the thank-you message with config and payload as plain vals, through the base
         * TransactionReaderStates only.
         */
        class ShowingThankYouMessage(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val transactionConfig: TransactionConfig,
                val payload: TransactionApprovedPayload,
                val message: String
        ) : State(), TransactionReaderStates {
            override fun toString(): String {
                return "ShowingThankYouMessage"
            }
        }

        /**
         * Exposes config and payload through ThankYouMessageState.ThankYouMessageShown and drops
         * the message.
         */
        class ThankYouMessageShown(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val payload: TransactionApprovedPayload
        ) : State(), ThankYouMessageState.ThankYouMessageShown {
            override fun toString(): String {
                return "ShowingThankYouMessage"
            }
        }

        /**
         * Carries the failure reason and message text, with no transaction config.
         */
        class ShowingPaymentCanceledMessage(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                val reason: TransactionFailureReason,
                val message: String
        ) : State(), TransactionReaderStates {
            override fun toString(): String {
                return "ShowingPaymentCanceledMessage"
            }
        }

        /**
         * Keeps only the reason, exposed through
         * PaymentCanceledMessageState.PaymentCanceledMessageShown.
         */
        class PaymentCanceledMessageShown(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val reason: TransactionFailureReason
        ) : State(), PaymentCanceledMessageState.PaymentCanceledMessageShown {
            override fun toString(): String {
                return "PaymentCanceledMessageShown"
            }
        }

        /**
         * Approved outcome when the transaction is detached from the reader; it holds the payload
         * and config and is seen generically as TransactionReaderStates.Completing.
         */
        class TransactionCompletedDetachedFromReader(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val payload: TransactionApprovedPayload
        ) : State(), TransactionReaderStates.Completing {
            override fun toString(): String {
                return "TransactionCompletedDetachedFromReader"
            }
        }

        /**
         * Detached failure; it implements TransactionReaderStates.Declined like
         * TransactionDeclined, but its config is non-null.
         */
        class TransactionFailedDetachedFromReader(
                override val info: CardReaderInfo,
                override val stats: CardReaderStats,
                override val configuration: ReaderConfiguration,
                override val transaction: TransactionInfo,
                override val transactionConfig: TransactionConfig,
                override val reason: TransactionFailureReason
        ) : State(), TransactionReaderStates.Declined {
            override fun toString(): String {
                return "TransactionFailedDetachedFromReader"
            }
        }

        /**
         * Keeps the State that was active when canceling began, so that state's values can still
         * be reached. All values are plain vals and no shared interface is implemented, so only
         * Miura code recognises this state.
         */
        class TransactionCanceling(
            val info: CardReaderInfo,
            val stats: CardReaderStats,
            val configuration: ReaderConfiguration,
            val transaction: TransactionInfo,
            val previousState: State
        ) : State() {
            override fun toString(): String {
                return "TransactionCanceling"
            }
        }

        /**
         * Carries the failure reason for the stop, exposed only through the base
         * TransactionReaderStates.
         */
        class TransactionStopping(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val reason: TransactionFailureReason
        ) : State(), TransactionReaderStates {
            override fun toString(): String {
                return "TransactionStopping"
            }
        }

        /**
         * Final transaction state: only info, stats, configuration and transaction remain, with no
         * payload or config.
         */
        class TransactionCompleted(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo
        ) : State(), TransactionReaderStates.Completed {
            override fun toString(): String {
                return "TransactionCompleted"
            }
        }

        /**
         * Singleton marking an unusable reader; it holds no data.
         */
        object Invalid : State(), ReaderState.Invalid {
            override fun toString(): String {
                return "Invalid"
            }
        }
    }

    /**
     * Only GetHardwareInfo extends Command; the other nested commands implement ReaderCommand
     * directly. They are therefore typed as ReaderCommand, not Command, and a when over Command
     * covers only GetHardwareInfo.
     */
    sealed class Command : ReaderCommand {

        /**
         * As an object it compares equal only to itself, so a single instance can be reused for
         * every request.
         */
        object GetHardwareInfo : Command() {
            override fun toString(): String {
                return "GetHardwareInfo"
            }
        }

        /**
         * Implements ReaderCommand directly, so it is not a Command subtype despite being nested
         * here.
         */
        object GetBatteryInfo : ReaderCommand {
            override fun toString(): String {
                return "GetBatteryInfo"
            }
        }

        /**
         * Singleton with no parameters; it implements ReaderCommand directly.
         */
        object GetCardStatus : ReaderCommand {
            override fun toString(): String {
                return "GetCardStatus"
            }
        }

        /**
         * toString returns only DisplayText and omits message, so the text shown on the device
         * does not appear in log output.
         */
        class DisplayText(val message: String) : ReaderCommand {
            override fun toString(): String {
                return "DisplayText"
            }
        }

        /**
         * Parameterless singleton that implements ReaderCommand directly, like GetBatteryInfo and
         * GetCardStatus.
         */
        object AbortTransaction : ReaderCommand {
            override fun toString(): String {
                return "AbortTransaction"
            }
        }
    }
}
