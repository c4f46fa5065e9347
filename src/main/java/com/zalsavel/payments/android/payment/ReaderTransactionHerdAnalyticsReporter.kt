/*
 * Times each card transaction from its first Authorizing state until Approved or Declined, and
 * sends one Herd payment event per transaction to analytics. The outer manager keeps one
 * ReaderStateObserver per reader tag in a map guarded by a lock. It attaches that observer to the
 * reader's state stream on the given events loop after leaving the lock, and forget detaches it.
 * Each observer keeps pending payments keyed by transaction id. Authorizing stores the start time
 * and entry mode, and a later Approved or Declined removes the entry and reports it. A terminal
 * state with no earlier Authorizing sends nothing.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.SystemTime
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Herd
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderStateManager

private const val ENTRY_MODE_EMV = "EMV"
private const val ENTRY_MODE_MAGSTRIPE = "MAGSTRIPE"
private const val ENTRY_MODE_CONTACTLESS = "CONTACTLESS_EMV"

class ReaderTransactionHerdAnalyticsReporter(
    private val analytics: Analytics,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    /**
     * Keyed by the tag passed to register, and read or written only inside synchronized(this) in
     * register and forget.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // The observer is created and stored under the lock, but it is subscribed to the reader
        // only after the lock is released.
        val observer = synchronized(this) {
            if (tag in observers) {
                // A duplicate tag fails instead of silently replacing an observer that is already
                // subscribed.
                throw AssertionError("Reader with tag \'$tag\' already registered")
            }

            ReaderStateObserver(reader, analytics, Platform.time).also {
                observers[tag] = it
            }
        }

        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        // An unknown tag gives null here, so forgetting a tag that was never registered does
        // nothing.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    class ReaderStateObserver(
        private val reader: Reader,
        private val analytics: Analytics,
        private val systemTime: SystemTime
    ) {
        private val herd: MutableMap<String, PendingPayment> = mutableMapOf()

        private val readerStateObserver: StateObserver<com.zalsavel.payments.android.readers.core.ReaderState> =
            object : StateObserver<com.zalsavel.payments.android.readers.core.ReaderState> {
                override fun onNext(state: com.zalsavel.payments.android.readers.core.ReaderState) {
                    // Reader states other than these three are ignored, so they neither start nor
                    // end a pending payment.
                    when (state) {
                        is TransactionReaderStates.Authorizing -> onAuthorizing(state)
                        is TransactionReaderStates.Approved -> onApproved(state)
                        is TransactionReaderStates.Declined -> onDeclined(state)
                    }
                }
            }

        fun register(eventsLoop: EventsLoop) {
            reader.state.run {
                addObserver(readerStateObserver, eventsLoop)
            }
        }

        fun unregister() {
            reader.state.run {
                removeObserver(readerStateObserver)
            }
        }

        private fun onAuthorizing(readerState: TransactionReaderStates.Authorizing) {
            val transactionId = readerState.transaction.id.toString()

            // Repeated Authorizing states for the same transaction keep the first start time, so
            // the reported duration runs from the earliest authorization.
            if (transactionId !in herd) {
                val entryDescription =
                    readerState.transactionConfig.method.toEntryDescription()
                herd[transactionId] =
                    PendingPayment(startTime = systemTime.current, entryMode = entryDescription)
            }
        }

        private fun onApproved(readerState: TransactionReaderStates.Approved) {
            val transactionId = readerState.transaction.id.toString()
            var result: Herd.Result = Herd.Result.Success

            // remove returns null if the transaction never reached Authorizing or was already
            // reported, so each transaction is reported at most once.
            herd.remove(transactionId)?.run {
                sendAnalyticsPayment(entryMode, startTime, systemTime.current, result)
            }
        }

        private fun onDeclined(readerState: TransactionReaderStates.Declined) {
            val transactionId = readerState.transaction.id.toString()
            var result: Herd.Result

            herd.remove(transactionId)?.run {
                readerState.reason.apply {
                    // Stays empty unless the reason is a BackendError with a non-null error, which
                    // is appended after a space, giving "<reason> <error>".
                    var error = ""

                    if (this is TransactionFailureReason.BackendError) {
                        this.error?.let { error = " $it" }
                    }

                    result = Herd.Result.Failure("${toReasonDescription()}$error")
                }

                sendAnalyticsPayment(entryMode, startTime, systemTime.current, result)
            }
        }

        /**
         * The end time is read from the same clock as the start time, and the pair is sent
         * together with the entry mode and the result.
         */
        private fun sendAnalyticsPayment(
            entryMode: String,
            startTime: Long,
            endTime: Long,
            result: Herd.Result
        ) = analytics.dispatch(
            Herd.Event(
                type = Herd.Type.Payment(entryMode),
                start = startTime,
                end = endTime,
                result = result
            )
        )

        /**
         * The when has no else branch, so a new PaymentMethod value forces a new mapping here.
         */
        private fun PaymentMethod.toEntryDescription(): String = when (this) {
            PaymentMethod.Chip -> ENTRY_MODE_EMV
            PaymentMethod.Swipe -> ENTRY_MODE_MAGSTRIPE
            PaymentMethod.Contactless -> ENTRY_MODE_CONTACTLESS
        }

        private class PendingPayment(
            val startTime: Long,
            val entryMode: String
        )
    }
}
