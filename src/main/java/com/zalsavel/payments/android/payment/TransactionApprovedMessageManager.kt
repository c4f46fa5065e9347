/*
 * Drives the approved-message step for registered readers by watching each reader's state on the
 * events loop. An approved transaction is either completed directly, given a translated message to
 * show, or marked shown at once. When the reader reports it is showing the message, a delayed task
 * marks it shown, and a disconnect or sleep cancels that task. Observers are kept per tag in a map
 * guarded by the manager's lock.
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

/**
 * Delay used for the DatecsTouchV1 model; every other model uses the reader delay below.
 */
private const val INTERVAL_ON_DEVICE_MS = 2_500L

private const val INTERVAL_ON_READER_MS = 1_500L

/**
 * Prefixed to the reader tag so that each reader's delayed task has its own name on the events
 * loop.
 */
private const val TAG_PREFIX = "completed_message_"

class TransactionApprovedMessageManager(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            // A duplicate tag throws, and the earlier observer stays registered until forget
            // removes it.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(tag, model, reader, translations, eventsLoop).apply {
                observers[tag] = this
            }
        }

        // Subscribing happens outside the lock, after the map entry already exists.
        observer.register()
    }

    override fun forget(tag: String) {
        val observer = synchronized(this) {
            observers.remove(tag)
        }

        // The observer is null for a tag that was never registered or was already forgotten, so a
        // repeated forget does nothing.
        observer?.unregister()
    }

    class ReaderStateObserver(
        tag: String,
        private val readerModel: ReaderModel,
        private val reader: Reader,
        private val translations: Translations,
        private val eventsLoop: EventsLoop
    ) {

        private val taskTag = TAG_PREFIX + tag

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Any other state falls through with no action.
                when (state) {
                    is ReaderState.Disconnected,
                    is ReaderState.Sleeping -> {
                        onDisconnected()
                    }
                    is TransactionReaderStates.Approved -> {
                        onTransactionApproved(state)
                    }
                    is TransactionApprovedMessageState.ShowingApprovedMessage -> {
                        onShowingApprovedMessage(state)
                    }
                }
            }
        }

        fun register() {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onTransactionApproved(state: TransactionReaderStates.Approved) {
            // A transaction detached from the reader shows no message and is completed directly.
            if (state.isDetachedFromReader) {
                reader.command(TransactionReaderCommands.Complete(state.transaction.id))
                return
            }

            when {
                // Contactless payments, and every payment on DatecsTouchV1, show a translated
                // approved text with no card. Other methods on other models skip the display and
                // are marked shown at once.
                state.transactionConfig.method == PaymentMethod.Contactless ||
                        readerModel == ReaderModel.DatecsTouchV1 -> {
                    val message = translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_display_purchase_approved_no_card
                    )
                    reader.command(TransactionApprovedMessageCommand.ShowApprovedMessage(
                        transactionId = state.transaction.id,
                        message = message
                    ))
                }
                else -> {
                    reader.command(TransactionApprovedMessageCommand.SetApprovedMessageShown(
                        transactionId = state.transaction.id
                    ))
                }
            }
        }

        private fun onShowingApprovedMessage(state: TransactionApprovedMessageState.ShowingApprovedMessage) {
            val interval = when (readerModel) {
                ReaderModel.DatecsTouchV1 -> INTERVAL_ON_DEVICE_MS
                else -> INTERVAL_ON_READER_MS
            }

            fun markApprovedMessageShown() {
                reader.command(TransactionApprovedMessageCommand.SetApprovedMessageShown(
                    transactionId = state.transaction.id
                ))
            }

            // Example: on DatecsTouchV1 the shown mark is sent 2500 ms after the
            // ShowingApprovedMessage state arrives, and on other models after 1500 ms. The local
            // function captures the transaction id from this state.
            eventsLoop.schedule(taskTag, interval, TimeUnit.MILLISECONDS, ::markApprovedMessageShown)
        }

        private fun onDisconnected() {
            // Cancelling by tag means a reader that disconnects or sleeps before the delay ends
            // gets no shown mark.
            eventsLoop.cancel(taskTag)
        }
    }
}
