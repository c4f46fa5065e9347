/*
 * Declares, as one sealed hierarchy nested in the DatecsReader interface, the state values a
 * Datecs card reader reports. They cover transport attachment, sleep and wake-up, key pairing and
 * verification, configuration, firmware update, and a card transaction from amount entry through
 * gratuity, installments, PIN, authorization, signature, card removal and final messages. Every
 * constructor parameter is a read-only val, so a change of state means building a new object that
 * copies forward the data gathered so far. Each state also implements a shared ReaderState,
 * TransactionReaderStates or manager-specific interface, and generic code outside the Datecs
 * package sees the state through that interface.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.CardPaymentApp
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentManager
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.PaymentCanceledMessageState
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.RemoveCardCommand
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
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

/**
 * Declares no members of its own beyond the nested State hierarchy, so outside code names a state
 * as DatecsReader.State.X. Being internal, it caps every nested class at module visibility,
 * including the few declared without the internal modifier.
 */
internal interface DatecsReader : Reader {
    /**
     * Sealed, so its direct subclasses are fixed at compile time and a when expression over State
     * can be exhaustive without an else branch; adding a subclass can then stop such expressions
     * from compiling until they handle it. Not every class nested here derives from State: several
     * implement only a manager interface, and an is State check returns false for those.
     */
    sealed class State : ReaderState {

        /**
         * Objects such as this one are singletons, so == and is both work for them. The
         * class-based states below do not override equals, so two separately built instances with
         * identical fields still compare unequal.
         */
        internal object Initial : State(), ReaderState.Initial {
            override fun toString() = "Initial"
        }

        /**
         * Carries no data; generic code sees it through ReaderState.Unknown.
         */
        internal object Unknown : State(), ReaderState.Unknown {
            override fun toString(): String = "Unknown"
        }

        /**
         * Carries no data and maps to ReaderState.Disconnecting. CheckValueTimeout and
         * PairingFailed map to the same interface, so generic code cannot tell an ordinary
         * disconnect from those two.
         */
        internal object Disconnecting : State(), ReaderState.Disconnecting {
            override fun toString(): String = "Disconnecting"
        }

        /**
         * Carries no data; the one state here mapped to ReaderState.Disconnected.
         */
        internal object Disconnected : State(), ReaderState.Disconnected {
            override fun toString(): String = "Disconnected"
        }

        /**
         * Maps to ReaderState.Connecting, like Connecting and every pairing and key-check state
         * below, so generic code sees a single connecting phase; only a check against this
         * concrete Datecs type separates them.
         */
        internal object AttachedToTransport : State(), ReaderState.Connecting {
            override fun toString(): String = "AttachedToTransport"
        }

        /**
         * Carries no data and shares ReaderState.Connecting with AttachedToTransport and the
         * pairing states.
         */
        internal object Connecting : State(), ReaderState.Connecting {
            override fun toString(): String = "Connecting"
        }

        /**
         * Maps to ReaderState.FallingInSleep, the same interface as DeepSleep, so generic code
         * sees both as falling asleep.
         */
        internal object FallingInSleep : State(), ReaderState.FallingInSleep {
            override fun toString(): String = "FallingInSleep"
        }

        /**
         * Maps to ReaderState.FallingInSleep rather than ReaderState.Sleeping, so code that waits
         * for ReaderState.Sleeping does not match this state; only Sleeping implements that
         * interface.
         */
        internal object DeepSleep : State(), ReaderState.FallingInSleep {
            override fun toString(): String = "DeepSleep"
        }

        /**
         * Holds cnValue as an internal val. The array is stored by reference, so later writes to
         * that array by whoever passed it in show through this state. toString returns a fixed
         * label, so the bytes never appear in the string form.
         */
        internal class Sleeping(internal val cnValue: ByteArray) : State(), ReaderState.Sleeping {
            override fun toString(): String = "Sleeping"
        }

        /**
         * Carries a cnValue byte array of the same type as Sleeping and maps to
         * ReaderState.WakingUp; toString leaves the bytes out.
         */
        internal class WakingUp(val cnValue: ByteArray) : State(), ReaderState.WakingUp {
            override fun toString(): String = "WakingUp"
        }

        /**
         * Holds wakeUpChain bytes and, like WakingUp, maps to ReaderState.WakingUp, so generic
         * code cannot separate the two without checking the Datecs type.
         */
        internal class AwaitingAwake(val wakeUpChain: ByteArray) : State(), ReaderState.WakingUp {
            override fun toString(): String = "AwaitingAwake"
        }

        /**
         * Carries no data; one of the Connecting-mapped states of the pairing phase.
         */
        internal object Unauthorized : State(), ReaderState.Connecting {
            override fun toString(): String = "Unauthorized"
        }

        /**
         * Carries a single-byte keyType and the key bytes. toString prints only the label, so
         * neither value reaches logs through string conversion.
         */
        internal class PairingStarted(val keyType: Byte, val key: ByteArray) : State(), ReaderState.Connecting {
            override fun toString(): String = "PairingStarted"
        }

        /**
         * Holds the confirm bytes as given; the label-only toString keeps them out of the string
         * form.
         */
        internal class ConfirmShared(val confirm: ByteArray) : State(), ReaderState.Connecting {
            override fun toString(): String = "ConfirmShared"
        }

        /**
         * Holds the nonce bytes as given; toString omits them, as with the other byte-carrying
         * pairing states.
         */
        internal class NonceShared(val nonce: ByteArray) : State(), ReaderState.Connecting {
            override fun toString(): String = "NonceShared"
        }

        /**
         * Maps to ReaderState.Invalid, the same interface as the Invalid object at the end of the
         * hierarchy, so generic code sees both alike.
         */
        internal object InvalidKey : State(), ReaderState.Invalid {
            override fun toString(): String = "InvalidKey"
        }

        /**
         * Carries no data; maps to ReaderState.Connecting.
         */
        internal object DisplayingCheckValue : State(), ReaderState.Connecting {
            override fun toString(): String = "DisplayingCheckValue"
        }

        /**
         * Carries no data; still Connecting to generic code.
         */
        internal object CheckValueConfirmed : State(), ReaderState.Connecting {
            override fun toString(): String = "CheckValueConfirmed"
        }

        /**
         * Maps to ReaderState.Connecting even though the check value was rejected; generic code
         * must check this concrete type to see the rejection.
         */
        internal object CheckValueRejected : State(), ReaderState.Connecting {
            override fun toString(): String = "CheckValueRejected"
        }

        /**
         * Maps to ReaderState.Disconnecting rather than Connecting, so generic code sees a timeout
         * of the check value as the reader disconnecting.
         */
        internal object CheckValueTimeout : State(), ReaderState.Disconnecting {
            override fun toString(): String = "CheckValueTimeout"
        }

        /**
         * Like CheckValueTimeout, exposed to generic code as ReaderState.Disconnecting.
         */
        internal object PairingFailed : State(), ReaderState.Disconnecting {
            override fun toString(): String = "PairingFailed"
        }

        /**
         * Carries no data and still maps to ReaderState.Connecting.
         */
        internal object PairingFinished : State(), ReaderState.Connecting {
            override fun toString(): String = "PairingFinished"
        }

        /**
         * Holds the ChannelEncryption object itself, not a copy of any of its data.
         */
        internal class VerifyKey(val encryption: ChannelEncryption) : State(), ReaderState.Connecting {
            override fun toString(): String = "VerifyKey"
        }

        /**
         * The first state that carries CardReaderInfo. It maps to ReaderState.NotConfigured, and
         * it also holds a message and a ConfigurationContext as plain vals, the same pair that
         * ConfigurationStarting carries.
         */
        internal class EnableBarcodeScanner(override val info: CardReaderInfo,
                                            val message: String,
                                            val configurationContext: ReaderConfigurator.ConfigurationContext) : State(), ReaderState.NotConfigured {
            override fun toString(): String = "EnableBarcodeScanner"
        }

        /**
         * Carries only the reader info; the configuration data added by the states below is absent
         * here.
         */
        internal class NotConfigured(override val info: CardReaderInfo) : State(), ReaderState.NotConfigured {
            override fun toString(): String = "NotConfigured"
        }

        /**
         * Implements the base ReaderConfigurator.State, so message and configurationContext are
         * plain vals here, not interface overrides, and code that sees the state only through that
         * interface cannot read them.
         */
        internal class ConfigurationStarting(override val info: CardReaderInfo,
                                             val message: String,
                                             val configurationContext: ReaderConfigurator.ConfigurationContext) : State(), ReaderConfigurator.State {
            override fun toString(): String = "ConfigurationStarting"
        }

        /**
         * Here configurationContext is an override, since ReaderConfigurator.State.Started exposes
         * it; the message held by ConfigurationStarting is not carried over.
         */
        internal class ConfigurationStarted(override val info: CardReaderInfo,
                                            override val configurationContext: ReaderConfigurator.ConfigurationContext) : State(), ReaderConfigurator.State.Started {
            override fun toString(): String = "ConfigurationStarted"
        }

        /**
         * Holds the command list, the results list and a context string as overrides of
         * ReaderConfigurator.State.Batch. Nothing in this class ties the sizes of commands and
         * results together.
         */
        internal class ConfigurationBatch(override val info: CardReaderInfo,
                                          override val configurationContext: ReaderConfigurator.ConfigurationContext,
                                          override val commands: List<ParametrisedCommand>,
                                          override val results: List<ByteArray>,
                                          override val context: String) : State(), ReaderConfigurator.State.Batch {
            override fun toString(): String = "ConfigurationBatch"
        }

        /**
         * Carries results and context without the command list, as
         * ReaderConfigurator.State.BatchResult exposes them.
         */
        internal class ConfigurationResult(override val info: CardReaderInfo,
                                           override val configurationContext: ReaderConfigurator.ConfigurationContext,
                                           override val results: List<ByteArray>,
                                           override val context: String) : State(), ReaderConfigurator.State.BatchResult {
            override fun toString(): String = "ConfigurationResult"
        }

        /**
         * Drops configurationContext and instead holds the named commands keyed by string, the
         * software update data and the PIN bypass support value, all as overrides of
         * CommunicationFinished.
         */
        internal class ConfigurationCommunicationFinished(override val info: CardReaderInfo,
                                                          override val namedCommands: Map<String, NamedCommand>,
                                                          override val softwareUpdate: ReaderSoftwareUpdate,
                                                          override val pinByPassSupport: PinByPassSupported) : State(), ReaderConfigurator.State.CommunicationFinished {
            override fun toString(): String = "ConfigurationCommunicationFinished"
        }

        /**
         * Nested in State but not derived from it; it implements only ReaderConfigurator.State, so
         * an is State check is false for it. It holds the error and a message string.
         */
        internal class ConfigurationFailing(override val info: CardReaderInfo,
                                            val error: ReaderConfigurator.Error,
                                            val message: String) : ReaderConfigurator.State {
            /**
             * Appends the error's name in parentheses, so an error whose name is X prints as
             * ConfigurationFailing(X).
             */
            override fun toString(): String = "ConfigurationFailing(${error.name})"
        }

        /**
         * Also not derived from State; it exposes error through ReaderConfigurator.State.Failed
         * and prints as ConfigurationFailed(<name of the error>).
         */
        internal class ConfigurationFailed(override val info: CardReaderInfo,
                                           override val error: ReaderConfigurator.Error) : ReaderConfigurator.State.Failed {
            override fun toString(): String = "ConfigurationFailed(${error.name})"
        }

        /**
         * Not derived from State. It holds the reader info and the finished ReaderConfiguration,
         * but no stats, and is seen through DatecsUpdateDescriptorsFetcher.State.Fetch.
         */
        internal class FetchUpdateDescriptors(override val info: CardReaderInfo,
                                              override val configuration: ReaderConfiguration) : DatecsUpdateDescriptorsFetcher.State.Fetch {
            override fun toString(): String = "FetchUpdateDescriptors"
        }

        /**
         * Carries commands, results and context alongside the configuration as overrides of the
         * fetcher's Batch interface; not derived from State.
         */
        internal class FetchUpdateDescriptorsBatch(override val info: CardReaderInfo,
                                                   override val configuration: ReaderConfiguration,
                                                   override val commands: List<ParametrisedCommand>,
                                                   override val results: List<ByteArray>,
                                                   override val context: String) : DatecsUpdateDescriptorsFetcher.State.Batch {
            override fun toString(): String = "FetchUpdateDescriptorsBatch"
        }

        /**
         * Implements only ReaderState.Configuring, so it is neither a State subclass nor a
         * ReaderState.Configured. Its configuration and stats are plain vals, not interface
         * overrides.
         */
        internal class FetchingBatteryStats(override val info: CardReaderInfo,
                                            val configuration: ReaderConfiguration,
                                            val stats: CardReaderStats) : ReaderState.Configuring {
            override fun toString(): String = "FetchingBatteryStats"
        }

        /**
         * Same shape and same ReaderState.Configuring mapping as FetchingBatteryStats; the two
         * differ only by type.
         */
        internal class FetchingCardPresenceStats(override val info: CardReaderInfo,
                                                 val configuration: ReaderConfiguration,
                                                 val stats: CardReaderStats) : ReaderState.Configuring {
            override fun toString(): String = "FetchingCardPresenceStats"
        }

        /**
         * The first State subclass that exposes both stats and configuration as overrides; every
         * later reader-level and transaction state carries this same info, stats and configuration
         * trio.
         */
        internal class Configured(override val info: CardReaderInfo,
                                  override val stats: CardReaderStats,
                                  override val configuration: ReaderConfiguration) : State(), ReaderState.Configured {
            override fun toString(): String = "Configured"
        }

        /**
         * Already implements ReaderState.Ready, so generic code that checks for ReaderState.Ready
         * matches it as well as Ready itself. The extra message is a plain val.
         */
        internal class SwitchingToReady(override val info: CardReaderInfo,
                                        override val stats: CardReaderStats,
                                        override val configuration: ReaderConfiguration,
                                        val message: String) : State(), ReaderState.Ready {
            override fun toString(): String = "SwitchingToReady"
        }

        /**
         * Implements both ReaderState.Ready and TransactionReaderStates.ReadyForTransaction, so it
         * matches checks from both the reader side and the transaction side.
         */
        internal class Ready(override val info: CardReaderInfo,
                             override val stats: CardReaderStats,
                             override val configuration: ReaderConfiguration) : State(), TransactionReaderStates.ReadyForTransaction, ReaderState.Ready {
            override fun toString(): String = "Ready"
        }

        /**
         * Maps to ReaderState.WaitingForAmount but, unlike WaitingForAmount, not to
         * ReadyForTransaction; it carries an extra message.
         */
        internal class SwitchingToWaitingForAmount(override val info: CardReaderInfo,
                                                   override val stats: CardReaderStats,
                                                   override val configuration: ReaderConfiguration,
                                                   val message: String) : State(), ReaderState.WaitingForAmount {
            override fun toString(): String = "SwitchingToWaitingForAmount"
        }

        /**
         * Like Ready, implements TransactionReaderStates.ReadyForTransaction as well as its
         * reader-level interface.
         */
        internal class WaitingForAmount(override val info: CardReaderInfo,
                                        override val stats: CardReaderStats,
                                        override val configuration: ReaderConfiguration) : State(), TransactionReaderStates.ReadyForTransaction, ReaderState.WaitingForAmount {
            override fun toString(): String = "WaitingForAmount"
        }

        /**
         * Maps to ReaderState.Updating and carries a message; it does not implement
         * ReadyForTransaction, while UpdateStarted, UpdateBatch, UpdateBatching and UpdateFailed
         * do.
         */
        internal class SwitchingToUpdating(override val info: CardReaderInfo,
                                           override val stats: CardReaderStats,
                                           override val configuration: ReaderConfiguration,
                                           val message: String) : State(), ReaderState.Updating {
            override fun toString(): String = "SwitchingToUpdating"
        }

        /**
         * Implements TransactionReaderStates.ReadyForTransaction together with
         * UpdateReaderStates.Started, so a ReadyForTransaction check also matches it during an
         * update.
         */
        internal class UpdateStarted(override val info: CardReaderInfo,
                                     override val stats: CardReaderStats,
                                     override val configuration: ReaderConfiguration) : State(), TransactionReaderStates.ReadyForTransaction, UpdateReaderStates.Started {
            /**
             * Appends stats.updateStatus in brackets, so the label shows whatever that value's
             * string form is, for example UpdateStarted [<status>].
             */
            override fun toString(): String = "UpdateStarted [${stats.updateStatus}]"
        }

        /**
         * Same fields and interfaces as UpdateStarted; the two differ only by type and by the
         * label in toString.
         */
        internal class UpdateBatch(override val info: CardReaderInfo,
                                   override val stats: CardReaderStats,
                                   override val configuration: ReaderConfiguration) : State(), TransactionReaderStates.ReadyForTransaction, UpdateReaderStates.Started {
            override fun toString(): String = "UpdateBatch [${stats.updateStatus}]"
        }

        /**
         * Also carries a ParametrisedCommand.Builder and an optional TransactionInfo that defaults
         * to null, so callers can build it without a transaction.
         */
        internal class UpdateBatching(override val info: CardReaderInfo,
                                      override val stats: CardReaderStats,
                                      override val configuration: ReaderConfiguration,
                                      val command: ParametrisedCommand.Builder,
                                      val transaction: TransactionInfo? = null) : State(), TransactionReaderStates.ReadyForTransaction, UpdateReaderStates.Started {
            override fun toString(): String = "UpdateBatching [${stats.updateStatus}]"
        }

        /**
         * Exposes the UpdateReaderError through UpdateReaderStates.Failed while still implementing
         * ReadyForTransaction.
         */
        internal class UpdateFailed(override val info: CardReaderInfo,
                                    override val stats: CardReaderStats,
                                    override val configuration: ReaderConfiguration,
                                    override val error: UpdateReaderError) : State(), TransactionReaderStates.ReadyForTransaction, UpdateReaderStates.Failed {
            /**
             * Shows stats.updateStatus in brackets after the label, as the other update states do.
             */
            override fun toString(): String = "UpdateFailed [${stats.updateStatus}]"
        }

        /**
         * Implements UpdateReaderStates.Rebooting but not ReadyForTransaction, and carries a
         * command builder as a plain val.
         */
        internal class UpdateRebooting(override val info: CardReaderInfo,
                                       override val stats: CardReaderStats,
                                       override val configuration: ReaderConfiguration,
                                       val command: ParametrisedCommand.Builder) : State(), UpdateReaderStates.Rebooting {
            override fun toString(): String = "UpdateRebooting"
        }

        /**
         * Carries no command; shares UpdateReaderStates.Rebooting with UpdateRebooting and
         * UpdateReconnecting, so only the concrete type tells the three apart.
         */
        internal class UpdateApplying(override val info: CardReaderInfo,
                                      override val stats: CardReaderStats,
                                      override val configuration: ReaderConfiguration) : State(), UpdateReaderStates.Rebooting {
            override fun toString(): String = "UpdateApplying"
        }

        /**
         * The last of the three Rebooting-mapped update states; same fields as UpdateApplying.
         */
        internal class UpdateReconnecting(override val info: CardReaderInfo,
                                          override val stats: CardReaderStats,
                                          override val configuration: ReaderConfiguration) : State(), UpdateReaderStates.Rebooting {
            override fun toString(): String = "UpdateReconnecting"
        }

        /**
         * The first state that holds a TransactionInfo; the transaction states below keep carrying
         * it alongside info, stats and configuration.
         */
        internal class TransactionStarted(override val info: CardReaderInfo,
                                          override val stats: CardReaderStats,
                                          override val configuration: ReaderConfiguration,
                                          override val transaction: TransactionInfo) : State(), TransactionReaderStates.TransactionStarted {
            override fun toString(): String = "TransactionStarted"
        }

        /**
         * Not derived from State; it is seen only as GratuityManager.State. Beyond the transaction
         * it holds the gratuity request type and a CroneCommand as a plain val.
         */
        internal class WaitingForGratuity(override val info: CardReaderInfo,
                                          override val stats: CardReaderStats,
                                          override val configuration: ReaderConfiguration,
                                          override val transaction: TransactionInfo,
                                          override val requestType: GratuityRequestType,
                                          val command: CroneCommand) : GratuityManager.State {
            override fun toString(): String = "WaitingForGratuity"
        }

        /**
         * Holds the TransactionFailureReason that will apply once the gratuity request is dropped,
         * together with the request type; not derived from State.
         */
        internal class CancelingGratuityRequest(override val info: CardReaderInfo,
                                                override val stats: CardReaderStats,
                                                override val configuration: ReaderConfiguration,
                                                override val transaction: TransactionInfo,
                                                override val requestType: GratuityRequestType,
                                                val reason: TransactionFailureReason) : GratuityManager.State {
            override fun toString(): String = "CancelingGratuityRequest"
        }

        /**
         * Exposes the gratuity amount as a Long together with a GratuityStatus through
         * GratuityManager.State.GratuityProvided.
         */
        internal class GratuityProvided(override val info: CardReaderInfo,
                                        override val stats: CardReaderStats,
                                        override val configuration: ReaderConfiguration,
                                        override val transaction: TransactionInfo,
                                        override val requestType: GratuityRequestType,
                                        override val gratuity: Long,
                                        override val status: GratuityManager.GratuityStatus) : GratuityManager.State.GratuityProvided {
            override fun toString(): String = "GratuityProvided"
        }

        /**
         * Implements two interfaces, GratuityManager.State and
         * TransactionReaderStates.RequestingGratuity.GratuityValueInvalid, so both gratuity and
         * transaction code can match it. The optional failure defaults to null.
         */
        internal class ShowingGratuityErrorMessage(override val info: CardReaderInfo,
                                                   override val stats: CardReaderStats,
                                                   override val configuration: ReaderConfiguration,
                                                   override val transaction: TransactionInfo,
                                                   override val requestType: GratuityRequestType,
                                                   override val error: GratuityValueError,
                                                   val message: String,
                                                   val failure: TransactionFailureReason? = null) : GratuityManager.State, TransactionReaderStates.RequestingGratuity.GratuityValueInvalid {
            override fun toString(): String = "ShowingGratuityErrorMessage"
        }

        /**
         * Exposes the gratuity value error through GratuityManager.State.ShowingError; unlike
         * ShowingGratuityErrorMessage, it carries no message or failure.
         */
        internal class GratuityErrorMessageShown(override val info: CardReaderInfo,
                                                 override val stats: CardReaderStats,
                                                 override val configuration: ReaderConfiguration,
                                                 override val transaction: TransactionInfo,
                                                 override val requestType: GratuityRequestType,
                                                 override val error: GratuityValueError) : GratuityManager.State.ShowingError {
            /**
             * The when inside the template has no else branch, so it compiles only while TooHigh
             * and TooLow cover every GratuityValueError; a new error subtype breaks compilation
             * here until a branch is added. A TooLow error prints as
             * GratuityErrorMessageShown[TooLow].
             */
            override fun toString(): String = "GratuityErrorMessageShown[${when (error) {
                is GratuityValueError.TooHigh -> "TooHigh"
                is GratuityValueError.TooLow -> "TooLow"
            }}]"
        }

        /**
         * Carries only info, stats, configuration and transaction; it has neither a request type
         * nor a separate gratuity amount field.
         */
        internal class HasGratuityValue(override val info: CardReaderInfo,
                                        override val stats: CardReaderStats,
                                        override val configuration: ReaderConfiguration,
                                        override val transaction: TransactionInfo) : GratuityManager.State.HasGratuityValue {
            override fun toString(): String = "HasGratuityValue"
        }

        /**
         * Implements only the base TransactionReaderStates. It holds the installment options, a
         * message and a nullable failure that has no default, so every caller must pass the
         * failure explicitly, even as null.
         */
        internal class ShowingWaitingForInstallmentMessage(override val info: CardReaderInfo,
                                                           override val stats: CardReaderStats,
                                                           override val configuration: ReaderConfiguration,
                                                           override val transaction: TransactionInfo,
                                                           val options: List<InstallmentOption>,
                                                           val message: String,
                                                           val failure: TransactionFailureReason?) : TransactionReaderStates {
            override fun toString(): String = "ShowingWaitingForInstallmentMessage"
        }

        /**
         * Exposes the list of installment options through
         * InstallmentManager.State.WaitingForInstallment.
         */
        internal class WaitingForInstallment(override val info: CardReaderInfo,
                                             override val stats: CardReaderStats,
                                             override val configuration: ReaderConfiguration,
                                             override val transaction: TransactionInfo,
                                             override val options: List<InstallmentOption>) : InstallmentManager.State.WaitingForInstallment {
            override fun toString(): String = "WaitingForInstallment"
        }

        /**
         * Holds exactly one chosen InstallmentOption instead of the list.
         */
        internal class InstallmentSelected(override val info: CardReaderInfo,
                                           override val stats: CardReaderStats,
                                           override val configuration: ReaderConfiguration,
                                           override val transaction: TransactionInfo,
                                           override val option: InstallmentOption) : InstallmentManager.State.InstallmentSelected {
            override fun toString(): String = "InstallmentSelected"
        }

        /**
         * Not derived from State; it is seen only as TransactionReaderStates.HasFinalAmount and
         * carries just the four base fields.
         */
        internal class HasFinalAmount(override val info: CardReaderInfo,
                                      override val stats: CardReaderStats,
                                      override val configuration: ReaderConfiguration,
                                      override val transaction: TransactionInfo) : TransactionReaderStates.HasFinalAmount {
            override fun toString(): String = "HasFinalAmount"
        }

        /**
         * Derived from State again. It carries the descriptor fetch commands and their raw results
         * as overrides of DatecsDescriptorsFetcherStates.Batch.
         */
        internal class FetchDescriptorsBatch(override val info: CardReaderInfo,
                                             override val stats: CardReaderStats,
                                             override val configuration: ReaderConfiguration,
                                             override val transaction: TransactionInfo,
                                             override val commands: List<ParametrisedCommand>,
                                             override val results: List<ByteArray>) : State(), DatecsDescriptorsFetcherStates.Batch {
            override fun toString(): String = "FetchDescriptorsBatch"
        }

        /**
         * Declared without internal, though the enclosing internal interface still limits it to
         * the module. It holds the reason the descriptor fetch stopped and implements the base
         * DatecsDescriptorsFetcherStates only.
         */
        class FetchDescriptorsCanceled(override val info: CardReaderInfo,
                                       override val stats: CardReaderStats,
                                       override val configuration: ReaderConfiguration,
                                       override val transaction: TransactionInfo,
                                       val reason: TransactionFailureReason) : State(), DatecsDescriptorsFetcherStates {
            override fun toString(): String = "FetchDescriptorsBatch"
        }

        /**
         * Exposes the fetched descriptors, one byte array per descriptor, through
         * TransactionReaderStates.HasDescriptors. The descriptors list is then passed along in the
         * transaction states below.
         */
        internal class HasDescriptors(override val info: CardReaderInfo,
                                      override val stats: CardReaderStats,
                                      override val configuration: ReaderConfiguration,
                                      override val transaction: TransactionInfo,
                                      override val descriptors: List<ByteArray>) : State(), TransactionReaderStates.HasDescriptors {
            override fun toString(): String = "HasDescriptors"
        }

        /**
         * Has the same fields and implements the same TransactionsInitializer.State.Initializing
         * interface as TransactionInitializing, so code that matches only on the interface cannot
         * tell the two apart. The scheduledFailure defaults to null when none is set.
         */
        internal class TransactionFetchingCardState(override val info: CardReaderInfo,
                                                    override val stats: CardReaderStats,
                                                    override val configuration: ReaderConfiguration,
                                                    override val transaction: TransactionInfo,
                                                    val descriptors: List<ByteArray>,
                                                    val context: String,
                                                    val command: CroneCommand,
                                                    val scheduledFailure: TransactionFailureReason? = null) : State(), TransactionsInitializer.State.Initializing {
            override fun toString(): String = "TransactionInitializing"
        }

        /**
         * Carries descriptors, context, the current CroneCommand and an optional scheduledFailure
         * defaulting to null; descriptors and context are plain vals rather than interface
         * members.
         */
        internal class TransactionInitializing(override val info: CardReaderInfo,
                                               override val stats: CardReaderStats,
                                               override val configuration: ReaderConfiguration,
                                               override val transaction: TransactionInfo,
                                               val descriptors: List<ByteArray>,
                                               val context: String,
                                               val command: CroneCommand,
                                               val scheduledFailure: TransactionFailureReason? = null) : State(), TransactionsInitializer.State.Initializing {
            override fun toString(): String = "TransactionInitializing"
        }

        /**
         * Keeps descriptors and context but drops the command and scheduledFailure held by the
         * Initializing states.
         */
        internal class TransactionInitialized(override val info: CardReaderInfo,
                                              override val stats: CardReaderStats,
                                              override val configuration: ReaderConfiguration,
                                              override val transaction: TransactionInfo,
                                              val descriptors: List<ByteArray>,
                                              val context: String) : State(), TransactionsInitializer.State.Initialized {
            override fun toString(): String = "TransactionInitialized"
        }

        /**
         * Exposes the candidate payment apps through TransactionsInitializer.State.SelectExtApp
         * and keeps descriptors and context for the steps that follow.
         */
        internal class SelectPaymentApp(override val info: CardReaderInfo,
                                        override val stats: CardReaderStats,
                                        override val configuration: ReaderConfiguration,
                                        override val transaction: TransactionInfo,
                                        override val apps: List<CardPaymentApp>,
                                        val descriptors: List<ByteArray>,
                                        val context: String) : State(), TransactionsInitializer.State.SelectExtApp {
            /**
             * Joins each app's toString with a comma and no spaces, so two apps print as
             * SelectPaymentApp[a,b] and an empty list prints SelectPaymentApp[].
             */
            override fun toString(): String = "SelectPaymentApp[${apps.joinToString(",")}]"
        }

        /**
         * Implements only the base TransactionsInitializer.State and holds the CroneCommand next
         * to descriptors and context.
         */
        internal class SelectingPaymentApp(override val info: CardReaderInfo,
                                           override val stats: CardReaderStats,
                                           override val configuration: ReaderConfiguration,
                                           override val transaction: TransactionInfo,
                                           val command: CroneCommand,
                                           val descriptors: List<ByteArray>,
                                           val context: String) : State(), TransactionsInitializer.State {
            override fun toString(): String = "SelectingPaymentApp"
        }

        /**
         * Implements TransactionsInitializer.State.Initialized with the same fields as
         * TransactionInitialized, so code matching on Initialized handles both alike.
         */
        internal class PaymentAppSelected(override val info: CardReaderInfo,
                                          override val stats: CardReaderStats,
                                          override val configuration: ReaderConfiguration,
                                          override val transaction: TransactionInfo,
                                          val descriptors: List<ByteArray>,
                                          val context: String) : State(), TransactionsInitializer.State.Initialized {
            override fun toString(): String = "SelectingExtApplication"
        }

        /**
         * Exposes a TransactionPaymentMessagesManager.MessageType and keeps descriptors and
         * context as plain vals.
         */
        internal class TransactionMessageFromReader(override val info: CardReaderInfo,
                                                    override val stats: CardReaderStats,
                                                    override val configuration: ReaderConfiguration,
                                                    override val transaction: TransactionInfo,
                                                    override val message: TransactionPaymentMessagesManager.MessageType,
                                                    val descriptors: List<ByteArray>,
                                                    val context: String) : State(), TransactionPaymentMessagesManager.State.MessageFromReader {
            /**
             * Embeds the message type's own string form in brackets after the label.
             */
            override fun toString(): String = "TransactionMessageFromReader[$message]"
        }

        /**
         * Exposes descriptors, the payment method, the raw response byte arrays and context
         * through DatecsTransactionsInitializer.State.TransactionConfirmed.
         */
        internal class TransactionConfirmedByReader(override val info: CardReaderInfo,
                                                    override val stats: CardReaderStats,
                                                    override val configuration: ReaderConfiguration,
                                                    override val transaction: TransactionInfo,
                                                    override val descriptors: List<ByteArray>,
                                                    override val method: PaymentMethod,
                                                    override val response: List<ByteArray>,
                                                    override val context: String) : State(), DatecsTransactionsInitializer.State.TransactionConfirmed {
            override fun toString(): String = "TransactionConfirmedByReader"
        }

        /**
         * Has exactly the same fields as TransactionConfirmedByReader; only its type,
         * TransactionCanceled rather than TransactionConfirmed, distinguishes the outcome.
         */
        internal class TransactionCanceledByReader(override val info: CardReaderInfo,
                                                   override val stats: CardReaderStats,
                                                   override val configuration: ReaderConfiguration,
                                                   override val transaction: TransactionInfo,
                                                   override val descriptors: List<ByteArray>,
                                                   override val method: PaymentMethod,
                                                   override val response: List<ByteArray>,
                                                   override val context: String) : State(), DatecsTransactionsInitializer.State.TransactionCanceled {
            override fun toString(): String = "TransactionCanceledByReader"
        }

        /**
         * Carries only the four base fields, with no reason, descriptors or response.
         */
        internal class TransactionInitializationFailed(override val info: CardReaderInfo,
                                                       override val stats: CardReaderStats,
                                                       override val configuration: ReaderConfiguration,
                                                       override val transaction: TransactionInfo) : State(), TransactionsInitializer.State.InitializationFailed {
            override fun toString(): String = "TransactionInitializationFailed"
        }

        /**
         * Exposes the expected digit count through TransactionReaderStates.PinEntrance and keeps
         * descriptors and context. All six PIN states share that interface, so a PinEntrance check
         * also matches the canceled ones.
         */
        internal class PinEntrance(override val info: CardReaderInfo,
                                   override val stats: CardReaderStats,
                                   override val configuration: ReaderConfiguration,
                                   override val transaction: TransactionInfo,
                                   override val digits: Int,
                                   val descriptors: List<ByteArray>,
                                   val context: String) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String = "PinEntrance"
        }

        /**
         * Exposes lastAttempt through TransactionReaderStates.WrongPin, alongside descriptors and
         * context.
         */
        internal class WrongPinEntered(override val info: CardReaderInfo,
                                       override val stats: CardReaderStats,
                                       override val configuration: ReaderConfiguration,
                                       override val transaction: TransactionInfo,
                                       override val lastAttempt: Boolean,
                                       val descriptors: List<ByteArray>,
                                       val context: String) : State(), TransactionReaderStates.WrongPin {
            override fun toString(): String = "WrongPinEntered"
        }

        /**
         * The online variant carries a TransactionConfig in place of descriptors and context,
         * which is what separates every Online PIN state from its offline counterpart.
         */
        internal class OnlinePinEntrance(override val info: CardReaderInfo,
                                         override val stats: CardReaderStats,
                                         override val configuration: ReaderConfiguration,
                                         override val transaction: TransactionInfo,
                                         override val digits: Int,
                                         val transactionConfig: TransactionConfig) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String = "OnlinePinEntrance"
        }

        /**
         * Same fields as PinEntrance and also mapped to TransactionReaderStates.PinEntrance; only
         * the concrete type shows that the app canceled entry.
         */
        internal class PinEntranceCanceledByApp(override val info: CardReaderInfo,
                                                override val stats: CardReaderStats,
                                                override val configuration: ReaderConfiguration,
                                                override val transaction: TransactionInfo,
                                                override val digits: Int,
                                                val descriptors: List<ByteArray>,
                                                val context: String) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String = "PinEntranceCanceledByApp"
        }

        /**
         * Online counterpart of PinEntranceCanceledByApp, with TransactionConfig instead of
         * descriptors and context.
         */
        internal class OnlinePinEntranceCanceledByApp(override val info: CardReaderInfo,
                                                      override val stats: CardReaderStats,
                                                      override val configuration: ReaderConfiguration,
                                                      override val transaction: TransactionInfo,
                                                      override val digits: Int,
                                                      val transactionConfig: TransactionConfig) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String = "OnlinePinEntranceCanceledByApp"
        }

        /**
         * Same fields as PinEntrance; the concrete type records that the reader, not the app,
         * canceled entry.
         */
        internal class PinEntranceCanceledByReader(override val info: CardReaderInfo,
                                                   override val stats: CardReaderStats,
                                                   override val configuration: ReaderConfiguration,
                                                   override val transaction: TransactionInfo,
                                                   override val digits: Int,
                                                   val descriptors: List<ByteArray>,
                                                   val context: String) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String = "PinEntranceCanceledByReader"
        }

        /**
         * Online counterpart of PinEntranceCanceledByReader, again holding TransactionConfig.
         */
        internal class OnlinePinEntranceCanceledByReader(override val info: CardReaderInfo,
                                                         override val stats: CardReaderStats,
                                                         override val configuration: ReaderConfiguration,
                                                         override val transaction: TransactionInfo,
                                                         override val digits: Int,
                                                         val transactionConfig: TransactionConfig) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String = "OnlinePinEntranceCanceledByReader"
        }

        /**
         * Exposes transactionConfig and the raw response through
         * TransactionAuthorizerState.Required. The isTxStopped flag defaults to false when it is
         * not passed.
         */
        internal class TransactionAuthRequired(override val info: CardReaderInfo,
                                               override val stats: CardReaderStats,
                                               override val configuration: ReaderConfiguration,
                                               override val transaction: TransactionInfo,
                                               override val transactionConfig: TransactionConfig,
                                               override val response: List<ByteArray>,
                                               val isTxStopped: Boolean = false) : State(), TransactionAuthorizerState.Required {
            override fun toString(): String = "TransactionAuthRequired"
        }

        /**
         * Implements only the base TransactionAuthorizerState and holds the CroneCommand as event.
         */
        internal class TransactionAuthCanceled(override val info: CardReaderInfo,
                                               override val stats: CardReaderStats,
                                               override val configuration: ReaderConfiguration,
                                               override val transaction: TransactionInfo,
                                               override val transactionConfig: TransactionConfig,
                                               val event: CroneCommand) : State(), TransactionAuthorizerState {
            override fun toString(): String = "TransactionAuthCanceled"
        }

        /**
         * Carries commands, results and a list of CroneCommand events. Only this batch state
         * implements TransactionAuthorizerState.Batch; the Standby and Waiting variants implement
         * the base interface, so a Batch check does not match them.
         */
        internal class TransactionAuthBatch(override val info: CardReaderInfo,
                                            override val stats: CardReaderStats,
                                            override val configuration: ReaderConfiguration,
                                            override val transaction: TransactionInfo,
                                            override val transactionConfig: TransactionConfig,
                                            override val commands: List<ParametrisedCommand>,
                                            override val results: List<ByteArray>,
                                            val events: List<CroneCommand>) : State(), TransactionAuthorizerState.Batch {
            override fun toString(): String = "TransactionAuthBatch"
        }

        /**
         * Same commands, results and events as TransactionAuthBatch, but they are plain vals here,
         * since the base TransactionAuthorizerState does not expose them.
         */
        internal class TransactionAuthBatchStandby(override val info: CardReaderInfo,
                                                   override val stats: CardReaderStats,
                                                   override val configuration: ReaderConfiguration,
                                                   override val transaction: TransactionInfo,
                                                   override val transactionConfig: TransactionConfig,
                                                   val commands: List<ParametrisedCommand>,
                                                   val results: List<ByteArray>,
                                                   val events: List<CroneCommand>) : State(), TransactionAuthorizerState {
            override fun toString(): String = "TransactionAuthBatchStandby"
        }

        /**
         * Adds a ParametrisedCommand.Builder to the Standby fields.
         */
        internal class TransactionAuthBatchWaiting(override val info: CardReaderInfo,
                                                   override val stats: CardReaderStats,
                                                   override val configuration: ReaderConfiguration,
                                                   override val transaction: TransactionInfo,
                                                   override val transactionConfig: TransactionConfig,
                                                   val commands: List<ParametrisedCommand>,
                                                   val results: List<ByteArray>,
                                                   val events: List<CroneCommand>,
                                                   val command: ParametrisedCommand.Builder) : State(), TransactionAuthorizerState {
            override fun toString(): String = "TransactionAuthBatchWaiting"
        }

        /**
         * Drops commands, results and events, keeping only the base fields and transactionConfig.
         */
        internal class TransactionAuthBatchDone(override val info: CardReaderInfo,
                                                override val stats: CardReaderStats,
                                                override val configuration: ReaderConfiguration,
                                                override val transaction: TransactionInfo,
                                                override val transactionConfig: TransactionConfig) : State(), TransactionAuthorizerState.BatchDone {
            override fun toString(): String = "TransactionAuthBatchDone"
        }

        /**
         * Holds the raw response and the isDetachedFromReader flag that the validated, approved
         * and signature states also carry.
         */
        internal class TransactionValidating(override val info: CardReaderInfo,
                                             override val stats: CardReaderStats,
                                             override val configuration: ReaderConfiguration,
                                             override val transaction: TransactionInfo,
                                             override val transactionConfig: TransactionConfig,
                                             override val response: List<ByteArray>,
                                             override val isDetachedFromReader: Boolean) : State(), TransactionValidatorState.Validating {
            override fun toString(): String = "TransactionValidating"
        }

        /**
         * Replaces the raw response with a TransactionApprovedPayload while keeping
         * isDetachedFromReader.
         */
        internal class TransactionValidated(override val info: CardReaderInfo,
                                            override val stats: CardReaderStats,
                                            override val configuration: ReaderConfiguration,
                                            override val transaction: TransactionInfo,
                                            override val transactionConfig: TransactionConfig,
                                            override val payload: TransactionApprovedPayload,
                                            override val isDetachedFromReader: Boolean) : State(), TransactionValidatorState.Validated {
            override fun toString(): String = "TransactionValidated"
        }

        /**
         * Same fields as TransactionValidated but seen as TransactionReaderStates.Approved; its
         * label is Approved rather than the class name.
         */
        internal class TransactionApproved(override val info: CardReaderInfo,
                                           override val stats: CardReaderStats,
                                           override val configuration: ReaderConfiguration,
                                           override val transaction: TransactionInfo,
                                           override val transactionConfig: TransactionConfig,
                                           override val payload: TransactionApprovedPayload,
                                           override val isDetachedFromReader: Boolean) : State(), TransactionReaderStates.Approved {
            override fun toString(): String = "Approved"
        }

        /**
         * The only state here whose transactionConfig is nullable, so a decline can be built
         * without a TransactionConfig. showFailureMessage defaults to true.
         */
        internal class TransactionDeclined(override val info: CardReaderInfo,
                                           override val stats: CardReaderStats,
                                           override val configuration: ReaderConfiguration,
                                           override val transaction: TransactionInfo,
                                           override val transactionConfig: TransactionConfig?,
                                           override val reason: TransactionFailureReason,
                                           val showFailureMessage: Boolean = true) : State(), TransactionReaderStates.Declined {
            /**
             * Embeds the failure reason's string form, so a reason R prints as Declined(R).
             */
            override fun toString(): String = "Declined($reason)"
        }

        /**
         * Adds MerchantInfo and a message to the approved payload and config.
         */
        internal class SignatureCollecting(override val info: CardReaderInfo,
                                           override val stats: CardReaderStats,
                                           override val configuration: ReaderConfiguration,
                                           override val transaction: TransactionInfo,
                                           override val transactionConfig: TransactionConfig,
                                           override val merchantInfo: MerchantInfo,
                                           override val payload: TransactionApprovedPayload,
                                           val message: String) : State(), TransactionSignatureCollectorState.Collecting {
            override fun toString(): String = "SignatureCollecting"
        }

        /**
         * Exposes the captured Signature and carries isDetachedFromReader forward.
         */
        internal class SignatureCollected(override val info: CardReaderInfo,
                                          override val stats: CardReaderStats,
                                          override val configuration: ReaderConfiguration,
                                          override val transaction: TransactionInfo,
                                          override val transactionConfig: TransactionConfig,
                                          override val merchantInfo: MerchantInfo,
                                          override val payload: TransactionApprovedPayload,
                                          override val signature: Signature,
                                          override val isDetachedFromReader: Boolean) : State(), TransactionSignatureCollectorState.Collected {
            override fun toString(): String = "SignatureCollected"
        }

        /**
         * Same fields as SignatureCollecting minus the message, seen through
         * TransactionSignatureCollectorState.Canceled.
         */
        internal class SignatureCanceled(override val info: CardReaderInfo,
                                         override val stats: CardReaderStats,
                                         override val configuration: ReaderConfiguration,
                                         override val transaction: TransactionInfo,
                                         override val transactionConfig: TransactionConfig,
                                         override val merchantInfo: MerchantInfo,
                                         override val payload: TransactionApprovedPayload) : State(), TransactionSignatureCollectorState.Canceled {
            override fun toString(): String = "SignatureCanceled"
        }

        /**
         * Carries the approved payload and config into the card removal steps through
         * RemoveCardState.WaitingCardStatus.
         */
        internal class WaitingCardStatus(override val info: CardReaderInfo,
                                         override val stats: CardReaderStats,
                                         override val configuration: ReaderConfiguration,
                                         override val transaction: TransactionInfo,
                                         override val transactionConfig: TransactionConfig,
                                         override val payload: TransactionApprovedPayload) : State(), RemoveCardState.WaitingCardStatus {
            override fun toString(): String = "WaitingCardStatus"
        }

        /**
         * Same fields as WaitingCardStatus, seen through RemoveCardState.CardStatus.
         */
        internal class CardPresentStatus(override val info: CardReaderInfo,
                                         override val stats: CardReaderStats,
                                         override val configuration: ReaderConfiguration,
                                         override val transaction: TransactionInfo,
                                         override val transactionConfig: TransactionConfig,
                                         override val payload: TransactionApprovedPayload) : State(), RemoveCardState.CardStatus {
            override fun toString(): String = "CardPresentStatus"
        }

        /**
         * Holds the RemoveCardCommand.ShowRemoveCardMessage and maps to
         * TransactionReaderStates.RemoveCard, so transaction-level code can match it.
         */
        internal class ShowingRemoveCardMessage(override val info: CardReaderInfo,
                                                override val stats: CardReaderStats,
                                                override val configuration: ReaderConfiguration,
                                                override val transaction: TransactionInfo,
                                                override val transactionConfig: TransactionConfig,
                                                override val payload: TransactionApprovedPayload,
                                                val command: RemoveCardCommand.ShowRemoveCardMessage) : State(), TransactionReaderStates.RemoveCard {
            override fun toString(): String = "ShowingRemoveCardMessage"
        }

        /**
         * Drops the command and exposes the state through RemoveCardState.RemoveCardMessageShown.
         */
        internal class RemoveCardMessageShown(override val info: CardReaderInfo,
                                              override val stats: CardReaderStats,
                                              override val configuration: ReaderConfiguration,
                                              override val transaction: TransactionInfo,
                                              override val transactionConfig: TransactionConfig,
                                              override val payload: TransactionApprovedPayload) : State(), RemoveCardState.RemoveCardMessageShown {
            override fun toString(): String = "RemoveCardMessageShown"
        }

        /**
         * Carries the same approved payload and config as the other removal states.
         */
        internal class CardIsRemoved(override val info: CardReaderInfo,
                                     override val stats: CardReaderStats,
                                     override val configuration: ReaderConfiguration,
                                     override val transaction: TransactionInfo,
                                     override val transactionConfig: TransactionConfig,
                                     override val payload: TransactionApprovedPayload) : State(), RemoveCardState.CardIsRemoved {
            override fun toString(): String = "CardIsRemoved"
        }

        /**
         * Implements only the base TransactionReaderStates, so transactionConfig and payload are
         * plain vals and the message travels with them.
         */
        internal class DisplayApprovedMessage(override val info: CardReaderInfo,
                                              override val stats: CardReaderStats,
                                              override val configuration: ReaderConfiguration,
                                              override val transaction: TransactionInfo,
                                              val transactionConfig: TransactionConfig,
                                              val payload: TransactionApprovedPayload,
                                              val message: String) : State(), TransactionReaderStates {
            override fun toString(): String = "DisplayApprovedMessage"
        }

        /**
         * Exposes config and payload through
         * TransactionApprovedMessageState.ShowingApprovedMessage and drops the message string.
         */
        internal class ShowingApprovedMessage(override val info: CardReaderInfo,
                                              override val stats: CardReaderStats,
                                              override val configuration: ReaderConfiguration,
                                              override val transaction: TransactionInfo,
                                              override val transactionConfig: TransactionConfig,
                                              override val payload: TransactionApprovedPayload) : State(), TransactionApprovedMessageState.ShowingApprovedMessage {
            override fun toString(): String = "ShowingApprovedMessage"
        }

        /**
         * Same fields as ShowingApprovedMessage, seen through ApprovedMessageShown.
         */
        internal class ApprovedMessageShown(override val info: CardReaderInfo,
                                            override val stats: CardReaderStats,
                                            override val configuration: ReaderConfiguration,
                                            override val transaction: TransactionInfo,
                                            override val transactionConfig: TransactionConfig,
                                            override val payload: TransactionApprovedPayload) : State(), TransactionApprovedMessageState.ApprovedMessageShown {
            override fun toString(): String = "ApprovedMessageShown"
        }

        /**
         * Declared without internal but still limited to the module by the enclosing interface. It
         * implements the base TransactionReaderStates and holds the message with config and
         * payload as plain vals.
         */
        class ShowingThankYouMessage(override val info: CardReaderInfo,
                                     override val stats: CardReaderStats,
                                     override val configuration: ReaderConfiguration,
                                     override val transaction: TransactionInfo,
                                     val transactionConfig: TransactionConfig,
                                     val payload: TransactionApprovedPayload,
                                     val message: String) : State(), TransactionReaderStates {
            override fun toString(): String = "ShowingThankYouMessage"
        }

        /**
         * Exposes config and payload through ThankYouMessageState.ThankYouMessageShown, without
         * the message.
         */
        class ThankYouMessageShown(override val info: CardReaderInfo,
                                   override val stats: CardReaderStats,
                                   override val configuration: ReaderConfiguration,
                                   override val transaction: TransactionInfo,
                                   override val transactionConfig: TransactionConfig,
                                   override val payload: TransactionApprovedPayload) : State(), ThankYouMessageState.ThankYouMessageShown {
            override fun toString(): String = "ShowingThankYouMessage"
        }

        /**
         * Maps to TransactionReaderStates.Failing and exposes the failure reason; the message is a
         * plain val. No transactionConfig is required.
         */
        class ShowingPaymentCanceledMessage(override val info: CardReaderInfo,
                                            override val stats: CardReaderStats,
                                            override val configuration: ReaderConfiguration,
                                            override val transaction: TransactionInfo,
                                            override val reason: TransactionFailureReason,
                                            val message: String) : State(), TransactionReaderStates.Failing {
            override fun toString(): String = "ShowingPaymentCanceledMessage"
        }

        /**
         * Keeps the reason but drops the message, seen through
         * PaymentCanceledMessageState.PaymentCanceledMessageShown.
         */
        internal class PaymentCanceledMessageShown(override val info: CardReaderInfo,
                                                   override val stats: CardReaderStats,
                                                   override val configuration: ReaderConfiguration,
                                                   override val transaction: TransactionInfo,
                                                   override val reason: TransactionFailureReason) : State(), PaymentCanceledMessageState.PaymentCanceledMessageShown {
            override fun toString(): String = "PaymentCanceledMessageShown"
        }

        /**
         * Carries config and the approved payload through TransactionReaderStates.Completing.
         */
        internal class TransactionCompletedDetachedFromReader(override val info: CardReaderInfo,
                                                              override val stats: CardReaderStats,
                                                              override val configuration: ReaderConfiguration,
                                                              override val transaction: TransactionInfo,
                                                              override val transactionConfig: TransactionConfig,
                                                              override val payload: TransactionApprovedPayload) : State(), TransactionReaderStates.Completing {
            override fun toString(): String = "TransactionCompletedDetachedFromReader"
        }

        /**
         * Maps to TransactionReaderStates.Declined, like TransactionDeclined, but requires a
         * non-null TransactionConfig and has no showFailureMessage flag.
         */
        internal class TransactionFailedDetachedFromReader(override val info: CardReaderInfo,
                                                           override val stats: CardReaderStats,
                                                           override val configuration: ReaderConfiguration,
                                                           override val transaction: TransactionInfo,
                                                           override val transactionConfig: TransactionConfig,
                                                           override val reason: TransactionFailureReason) : State(), TransactionReaderStates.Declined {
            override fun toString(): String = "TransactionFailedDetachedFromReader"
        }

        /**
         * Carries only the four base fields; payload and config are not kept once the transaction
         * reaches this state.
         */
        internal class TransactionCompleted(override val info: CardReaderInfo,
                                            override val stats: CardReaderStats,
                                            override val configuration: ReaderConfiguration,
                                            override val transaction: TransactionInfo) : State(), TransactionReaderStates.Completed {
            override fun toString(): String = "TransactionCompleted"
        }

        /**
         * Holds the reason, a showFailureMessage flag that has no default here, unlike
         * TransactionDeclined, and an optional CroneCommand defaulting to null.
         */
        internal class TransactionCanceling(override val info: CardReaderInfo,
                                            override val stats: CardReaderStats,
                                            override val configuration: ReaderConfiguration,
                                            override val transaction: TransactionInfo,
                                            val reason: TransactionFailureReason,
                                            val showFailureMessage: Boolean,
                                            val completeEvent: CroneCommand? = null) : State(), TransactionReaderStates {
            override fun toString(): String = "TransactionCanceling"
        }

        /**
         * Same as TransactionCanceling without the completeEvent, and it implements only the base
         * TransactionReaderStates.
         */
        internal class TransactionCanceled(override val info: CardReaderInfo,
                                           override val stats: CardReaderStats,
                                           override val configuration: ReaderConfiguration,
                                           override val transaction: TransactionInfo,
                                           val reason: TransactionFailureReason,
                                           val showFailureMessage: Boolean) : State(), TransactionReaderStates {
            override fun toString(): String = "TransactionCanceled"
        }

        /**
         * Carries no data and shares ReaderState.Invalid with InvalidKey.
         */
        internal object Invalid : State(), ReaderState.Invalid {
            override fun toString(): String = "Invalid"
        }
    }
}
