/*
 * Drives a Miura contactless transaction from a read card to an authorisation request by observing
 * each registered reader's state and replying with the next command. One ReaderStateObserver is
 * kept per tag. It reacts to descriptors, reading card, software info and hardware info in that
 * order, carrying card data and reader responses forward in each command's events. Every handler
 * returns early unless the card presence state is CtlsCardRead. That keeps it apart from the chip
 * initializer's CardInserted handlers, which also watch MiuraContactless readers.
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
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations

class MiuraCtlsTransactionInitializer(
    private val network: Network,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : MiuraTransactionInitializer {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only MiuraContactless readers are observed; other models return without registering.
        if (model != ReaderModel.MiuraContactless) return
        val observer = synchronized(this) {
            // A duplicate tag throws AssertionError, and the existing observer stays registered.
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(reader, network, translations).also {
                observers[tag] = it
            }
        }
        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        // Unsubscribes outside the lock; an unknown tag does nothing.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    class ReaderStateObserver(
        private val reader: Reader,
        private val network: Network,
        private val translations: Translations
    ) {

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                when {
                    state is TransactionReaderStates.HasDescriptors -> onHasDescriptors(state)
                    state is MiuraTransactionInitializer.State.ReadingCard -> onReadingCard(state)
                    state is MiuraTransactionInitializer.State.SoftwareInfo -> onSoftwareInfo(state)
                    state is MiuraTransactionInitializer.State.HardwareInfo -> onHardwareInfo(state)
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
            // The first descriptor is passed as the card event, so descriptors must not be empty
            // when the card has been read.
            if (state.stats.cardPresenceState != CardPresenceState.CtlsCardRead) return
            reader.command(MiuraTransactionInitializer.Command.ShowReadingCardMessage(
                transactionId = state.transaction.id,
                message = translations.translate(Translations.LocaleSource.Account, R.string.card_reader_reading_card),
                cardEvent = state.descriptors[0]
            ))
        }

        private fun onReadingCard(state: MiuraTransactionInitializer.State.ReadingCard) {
            // The card event from the reading state is forwarded with the soft reset, to be
            // carried into later steps.
            if (state.stats.cardPresenceState != CardPresenceState.CtlsCardRead) return
            reader.command(
                MiuraTransactionInitializer.Command.DoSoftReset(
                    transactionId = state.transaction.id,
                    events = listOf(state.cardEvent)
                )
            )
        }

        private fun onSoftwareInfo(state: MiuraTransactionInitializer.State.SoftwareInfo) {
            // Sends the software response ahead of the first earlier event; state.events must hold
            // at least one entry.
            if (state.stats.cardPresenceState != CardPresenceState.CtlsCardRead) return
            reader.command(
                MiuraTransactionInitializer.Command.FetchInfo(
                    transactionId = state.transaction.id,
                    events = listOf(state.response, state.events[0])
                )
            )
        }

        private fun onHardwareInfo(state: MiuraTransactionInitializer.State.HardwareInfo) {
            if (state.stats.cardPresenceState != CardPresenceState.CtlsCardRead) return
            // A missing named command and a named command without context both end in EmptyContext
            // here, whereas the chip path reports a missing command separately.
            val namedCommand = state.configuration.namedCommands["START_CONTACTLESS_TRANSACTION"]
            val transactionContext = namedCommand?.context
            if (transactionContext == null) {
                reader.command(MiuraTransactionInitializer.Command.Failed(
                    transactionId = state.transaction.id,
                    reason = TransactionFailureReason.EmptyContext(translations)
                ))
                return
            }
            // Responses are ordered first event, hardware response, second event, so state.events
            // must hold at least two entries.
            reader.command(MiuraTransactionInitializer.Command.AuthRequired(
                transactionId = state.transaction.id,
                message = translations.translate(Translations.LocaleSource.Account, R.string.card_reader_authorizing),
                config = TransactionConfig(
                    context = transactionContext,
                    connectivity = emptyList(),
                    paymentMethod = PaymentMethod.Contactless,
                    network.planet()
                ),
                responses = listOf(state.events[0], state.response, state.events[1])
            ))
        }
    }
}
