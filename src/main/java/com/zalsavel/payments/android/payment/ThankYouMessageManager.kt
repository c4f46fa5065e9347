/*
 * Shows a thank-you message once the card is removed, then completes the transaction. For each
 * reader tag, an observer on the events loop sends ShowThankYouMessage when CardIsRemoved arrives.
 * When ThankYouMessageShown arrives, it schedules a Complete command after INTERVAL_S seconds. If
 * the reader disconnects or sleeps first, the scheduled task is cancelled by its per-reader tag.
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
 * Prefix for the scheduled task's tag, so each reader's task can be cancelled on its own.
 */
private const val TAG_PREFIX = "thankyou_message_"
/**
 * Delay in seconds between the thank-you message being shown and Complete being sent.
 */
private const val INTERVAL_S = 2L

internal class ThankYouMessageManager(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    /**
     * Reader tag to observer; changed only while holding the lock on this instance.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    /**
     * A duplicate tag throws AssertionError. The observer attaches after the lock is released.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val readerStateObserver = synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            val observer =
                ReaderStateObserver(tag, reader, translations, eventsLoop)
            observers[tag] = observer
            observer
        }
        readerStateObserver.register()
    }

    /**
     * Forgetting an unknown tag does nothing. Unregistering detaches the state observer but does
     * not cancel a task that is already scheduled.
     */
    override fun forget(tag: String) {
        val readerStateObserver = synchronized(this) {
            observers.remove(tag)
        }
        readerStateObserver?.unregister()
    }

    class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val translations: Translations,
        private val eventsLoop: EventsLoop
    ) {
        /**
         * For example, reader tag "a" gives the task tag "thankyou_message_a".
         */
        private val taskTag = "$TAG_PREFIX$tag"
        private val readerStateObserver: StateObserver<ReaderState> = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Disconnected and Sleeping both cancel the pending Complete. Other unlisted
                // states are ignored.
                when (state) {
                    is ReaderState.Disconnected,
                    is ReaderState.Sleeping -> onDisconnected()
                    is RemoveCardState.CardIsRemoved -> onCardIsRemoved(state)
                    is ThankYouMessageState.ThankYouMessageShown -> onShowingThankYouMessage(state)
                }
            }
        }

        fun register() {
            reader.state.addObserver(
                readerStateObserver,
                eventsLoop
            )
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * The message uses the account locale.
         */
        private fun onCardIsRemoved(state: RemoveCardState.CardIsRemoved) {
            val message =
                translations.translate(
                    Translations.LocaleSource.Account,
                    R.string.reader_receipt_thank_you
                )
            reader.command(
                ThankYouMessageCommand.ShowThankYouMessage(
                    state.transaction.id, message
                )
            )
        }

        private fun onShowingThankYouMessage(state: ThankYouMessageState.ThankYouMessageShown) {
            // Sends Complete for the shown transaction after 2 seconds, unless a Disconnected or
            // Sleeping state cancels the task first.
            eventsLoop.schedule(
                taskTag,
                INTERVAL_S,
                TimeUnit.SECONDS
            ) {
                reader.command(
                    TransactionReaderCommands.Complete(state.transaction.id)
                )
            }
        }

        /**
         * Cancels by tag, so only this reader's pending Complete is dropped.
         */
        private fun onDisconnected() {
            eventsLoop.cancel(taskTag)
        }
    }
}
