/*
 * Watches the states of registered Datecs readers. When a reader reports a message, the matching
 * card entry status is recorded on the transaction, and the reader is told to continue with the
 * updated info. register and forget keep one ReaderStateObserver per tag in a map guarded by the
 * instance lock. The observer's subscription is added or removed outside that lock.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager.Command
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager.MessageType
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager.State
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState

internal class TransactionPaymentMessagesManagerImpl(
    private val eventsLoop: EventsLoop
) : TransactionPaymentMessagesManager {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    /**
     * Readers of other models get no map entry, so a later forget for their tag does nothing.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        when (model) {
            ReaderModel.DatecsTouchV1,
            ReaderModel.DatecsV2,
            ReaderModel.DatecsV1 -> {
                val observer = synchronized(this) {
                    // A tag already in the map throws, so it must be forgotten before it is
                    // registered again.
                    if (tag in observers) {
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }
                    ReaderStateObserver(reader, eventsLoop).also { observers[tag] = it }
                }
                // The subscription is added only after the map entry exists, and outside the lock.
                observer.register()
            }
            else -> {
                return
            }
        }
    }

    override fun forget(tag: String) {
        val observer: ReaderStateObserver?
        synchronized(this) {
            observer = observers.remove(tag)
        }
        // An unknown or already forgotten tag gives null, and nothing is unregistered.
        observer?.unregister()
    }

    internal class ReaderStateObserver(
        private val reader: Reader,
        private val eventsLoop: EventsLoop
    ) {

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Reader states other than a message from the reader are ignored.
                when (state) {
                    is State.MessageFromReader -> onMessageFromReader(state)
                }
            }
        }

        fun register() {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onMessageFromReader(state: State.MessageFromReader) {
            // Example: InsertCard records PresentChip, and the info this returns is what
            // ContinueTransaction sends back to the reader.
            val info = when (state.message) {
                MessageType.InsertCard -> state.transaction.mutate(CardEntryStatus.PresentChip)
                MessageType.UseAnotherCard -> state.transaction.mutate(CardEntryStatus.TryAnotherCard)
                MessageType.OnDeviceCVMRequired -> state.transaction.mutate(CardEntryStatus.OnDeviceCVMRequired)
            }
            reader.command(Command.ContinueTransaction(info))
        }
    }
}
