/*
 * Watches each registered reader's state and drives the canceled-payment message flow. A declined
 * transaction makes the observer send a translated message command to the reader. When the reader
 * reports the message as shown, a Complete command for that transaction is scheduled on the events
 * loop two seconds later. A disconnected or sleeping reader cancels that pending task. The manager
 * keeps one observer per tag, and register must come before forget for the observer to be
 * detached.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import java.util.concurrent.TimeUnit

private const val TAG_PREFIX = "payment_canceled_message_"

/**
 * Delay, in seconds, between the message being shown and the Complete command being sent.
 */
private const val INTERVAL_S = 2L

class PaymentCanceledMessageManager(private val translations: Translations, private val eventsLoop: EventsLoop) : ReaderStateManager {

    /**
     * Keyed by reader tag and guarded by the manager's own lock in register and forget.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only the duplicate check and the map update are locked; attaching to the reader state
        // happens after the lock is released.
        val observer = synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(tag, reader, translations, eventsLoop).also {
                observers[tag] = it
            }
        }
        observer.register()
    }

    override fun forget(tag: String) {
        // An unknown tag removes nothing, so forget does nothing for it.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    class ReaderStateObserver(tag: String, private val reader: Reader, private val translations: Translations, private val eventsLoop: EventsLoop) {

        /**
         * Each reader gets its own task tag, so cancelling one reader's pending Complete leaves
         * other readers' tasks alone.
         */
        private val taskTag = TAG_PREFIX + tag

        private val readerStateObserver = object : StateObserver<ReaderState> {

            override fun onNext(state: ReaderState) {
                if (state is ReaderState.Disconnected || state is ReaderState.Sleeping) {
                    onDisconnected()
                } else if (state is TransactionReaderStates.Declined) {
                    onDeclined(state)
                } else if (state is PaymentCanceledMessageState.PaymentCanceledMessageShown) {
                    onShowingPaymentCanceledMessage(state)
                }
            }

        }

        fun register() {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onDeclined(state: TransactionReaderStates.Declined) {
            val text = translations.translate(Translations.LocaleSource.Account, R.string.reader_display_purchase_aborted)
            reader.command(PaymentCanceledMessageCommand.ShowPaymentCanceledMessage(state.transaction.id, text))
        }

        private fun onShowingPaymentCanceledMessage(b: PaymentCanceledMessageState.PaymentCanceledMessageShown) {
            eventsLoop.schedule(taskTag, INTERVAL_S, TimeUnit.SECONDS) {
                reader.command(TransactionReaderCommands.Complete(b.transaction.id))
            }
        }

        private fun onDisconnected() {
            eventsLoop.cancel(taskTag)
        }
    }
}
