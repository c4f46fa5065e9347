/*
 * Drives a Miura chip transaction from card insertion to the start of the EMV transaction by
 * watching each registered reader's state and answering each recognised state with the command for
 * the next step. The outer class keeps one ReaderStateObserver per reader tag. That observer
 * receives state changes on the events loop and sends commands back to the same reader. The
 * expected sequence is descriptors, reading card, battery info, then software info, with reader
 * responses and earlier events carried forward into later commands. Every step is ignored unless
 * the card presence state is CardInserted.
 */
package com.zalsavel.payments.android.payment.vendors.miura

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.R
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.HHMMSS
import com.zalsavel.payments.android.payment.YYMMDD
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.NumericSequence
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import java.util.Calendar

class MiuraChipTransactionInitializer(
    private val network: Network,
    private val calendarFactory: () -> Calendar,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : MiuraTransactionInitializer {

    /**
     * Keyed by reader tag; it is read and written only inside the synchronized(this) blocks of
     * register and forget.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Both Miura models are accepted; any other model returns without registering, so a later
        // forget for that tag does nothing.
        if (model != ReaderModel.MiuraContactless && model != ReaderModel.Miura) return
        val observer = synchronized(this) {
            // A tag can be registered once; registering it again without forget throws
            // AssertionError and leaves the first observer in place.
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(reader, network, calendarFactory, translations).also {
                observers[tag] = it
            }
        }
        // Subscribing happens outside the lock, after the map entry is stored, so forget can
        // already find this observer.
        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        // Removal happens under the lock and unsubscribing outside it; an unknown tag yields null
        // and nothing is unregistered.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    /**
     * Holds only its dependencies, so each handler takes the transaction, events and responses it
     * needs from the incoming state.
     */
    class ReaderStateObserver(
        private val reader: Reader,
        private val network: Network,
        private val calendarFactory: () -> Calendar,
        private val translations: Translations
    ) {

        /**
         * Any state not matched by a branch is ignored.
         */
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                when {
                    state is TransactionReaderStates.HasDescriptors -> onHasDescriptors(state)
                    state is MiuraTransactionInitializer.State.ReadingCard -> onReadingCard(state)
                    state is MiuraTransactionInitializer.State.BatteryInfo -> onBatteryInfo(state)
                    state is MiuraTransactionInitializer.State.SoftwareInfo -> onSoftwareInfo(state)
                    state is MiuraTransactionInitializer.State.InitializationFailed -> onInitializationFailed(
                        state
                    )
                }
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onHasDescriptors(state: TransactionReaderStates.HasDescriptors) {
            // First step: once descriptors exist for an inserted card, the reading-card message is
            // shown with an empty card event, unlike the contactless path, which passes the first
            // descriptor.
            if (state.stats.cardPresenceState != CardPresenceState.CardInserted) return
            reader.command(MiuraTransactionInitializer.Command.ShowReadingCardMessage(
                transactionId = state.transaction.id,
                message = translations.translate(Translations.LocaleSource.Account, R.string.card_reader_reading_card),
                cardEvent = ByteArray(0)
            ))
        }

        /**
         * Answers ReadingCard by asking for the battery state, with no events carried forward yet.
         */
        private fun onReadingCard(state: MiuraTransactionInitializer.State.ReadingCard) {
            if (state.stats.cardPresenceState != CardPresenceState.CardInserted) return
            reader.command(MiuraTransactionInitializer.Command.FetchBatteryState(
                transactionId = state.transaction.id,
                events = emptyList()
            ))
        }

        /**
         * The battery response travels with the soft reset so that it reaches the later steps.
         */
        private fun onBatteryInfo(state: MiuraTransactionInitializer.State.BatteryInfo) {
            if (state.stats.cardPresenceState != CardPresenceState.CardInserted) return
            reader.command(
                MiuraTransactionInitializer.Command.DoSoftReset(
                    transactionId = state.transaction.id,
                    events = listOf(state.response)
                )
            )
        }

        private fun onSoftwareInfo(state: MiuraTransactionInitializer.State.SoftwareInfo) {
            if (state.stats.cardPresenceState != CardPresenceState.CardInserted) return
            // The named command must exist and contain at least one command; otherwise the
            // transaction fails with NoInitTransactionCommand.
            val namedCommand = state.configuration.namedCommands["START_EMV_TRANSACTION"]
            if (namedCommand == null || namedCommand.commands.isEmpty()) {
                reader.command(MiuraTransactionInitializer.Command.Failed(
                    transactionId = state.transaction.id,
                    reason = TransactionFailureReason.NoInitTransactionCommand(translations)
                ))
                return
            }
            // A named command without context fails with EmptyContext instead of starting the
            // transaction.
            val transactionContext = namedCommand.context
            if (transactionContext == null) {
                reader.command(MiuraTransactionInitializer.Command.Failed(
                    transactionId = state.transaction.id,
                    reason = TransactionFailureReason.EmptyContext(translations)
                ))
                return
            }

            // A new Calendar is taken at this step, so the date and time parameters reflect when
            // the EMV transaction is started.
            val calendar = calendarFactory()
            val yymmdd = calendar.YYMMDD
            val hhmmss = calendar.HHMMSS

            // Only the first command of the named entry is parametrised and sent; any further
            // entries are not used here.
            val startEmvTransactionCommandBuilder = namedCommand.commands[0].builder()
            with(startEmvTransactionCommandBuilder) {
                param("YYMMDD", yymmdd)
                param("HHMMSS", hhmmss)
                param("AMOUNT", NumericSequence.of(state.transaction.amount))
            }

            val authAlert = translations.translate(Translations.LocaleSource.Account, R.string.card_reader_authorizing)
            val config = TransactionConfig(
                context = transactionContext,
                connectivity = emptyList(),
                paymentMethod = PaymentMethod.Chip,
                network.planet()
            )
            // The events sent are the first earlier event followed by the software info response,
            // so state.events must hold at least one entry or indexing throws.
            reader.command(MiuraTransactionInitializer.Command.StartEmvTransaction(
                transactionId = state.transaction.id,
                transactionConfig = config,
                command = startEmvTransactionCommandBuilder,
                message = authAlert,
                events = listOf(state.events[0], state.response)
            ))
        }

        private fun onInitializationFailed(state: MiuraTransactionInitializer.State.InitializationFailed) {
            if (state.stats.cardPresenceState != CardPresenceState.CardInserted) return
            reader.command(MiuraTransactionInitializer.Command.Failed(
                transactionId = state.transaction.id,
                reason = when (state.status) {
                    // A status of 0x41 (MIURA_ERROR_CODE_CANCELED_BY_USER) maps to
                    // CanceledByReader; any other status, for example MIURA_ERROR_CODE_TIMEOUT,
                    // becomes the generic InitializationFailed.
                    MIURA_ERROR_CODE_CANCELED_BY_USER ->
                        TransactionFailureReason.CanceledByReader(translations)
                    else -> TransactionFailureReason.InitializationFailed(translations)
                }
            ))
        }
    }
}
