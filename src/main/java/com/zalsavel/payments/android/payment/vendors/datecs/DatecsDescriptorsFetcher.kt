/*
 * Gathers payment descriptors from Datecs readers. register attaches an observer to each Datecs
 * reader's state under a tag. When the reader reaches HasFinalAmount, the observer sends SetBatch
 * with the commands configured under DESCRIPTORS_RESPONSE. After that, each Batch state the reader
 * publishes makes the observer send either the next command or, once all commands are answered,
 * SetHasDescriptors. This loop depends on the reader publishing a new Batch state, with one more
 * result, after every RunCommand. The tag-to-observer map is shared between threads and guarded by
 * synchronized(this); observer callbacks run on eventsLoop.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.DescriptorsFetcher
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations

/**
 * Reads the payment descriptors of a Datecs reader once the amount is final: it runs the reader's
 * configured DESCRIPTORS_RESPONSE commands one at a time and hands the answers back as the
 * descriptors of the transaction.
 */
internal interface DatecsDescriptorsFetcher : DescriptorsFetcher {

    companion object {
        /**
         * Lets callers create the implementation as DatecsDescriptorsFetcher(translations,
         * eventsLoop).
         */
        internal operator fun invoke(translations: Translations, eventsLoop: EventsLoop): DatecsDescriptorsFetcher =
            DatecsDescriptorsFetcherImpl(translations, eventsLoop)
    }
}

/**
 * Key looked up in the transaction configuration's namedCommands.
 */
private const val DESCRIPTORS_COMMAND = "DESCRIPTORS_RESPONSE"

internal class DatecsDescriptorsFetcherImpl(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : DatecsDescriptorsFetcher {

    /**
     * Maps a reader tag to its observer so that forget can detach it; always accessed under
     * synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only Datecs readers read descriptors this way.
        if (model != ReaderModel.DatecsV1 && model != ReaderModel.DatecsV2 && model != ReaderModel.DatecsTouchV1) return
        // The duplicate check and the insert share one lock, so two concurrent registrations of
        // the same tag can't both get through; adding the observer to the reader happens outside
        // the lock.
        val observer = synchronized(this) {
            if (observers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(reader, translations).also { observers[tag] = it }
        }
        // State changes are delivered to the observer on eventsLoop.
        reader.state.addObserver(observer, eventsLoop)
    }

    override fun forget(tag: String) {
        // An unknown or already forgotten tag gives null, and nothing is removed.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.let { it.reader.state.removeObserver(it) }
    }

    /**
     * Keeps the reader so that forget can detach this observer from that reader's state.
     */
    private class ReaderStateObserver(val reader: Reader, private val translations: Translations) : StateObserver<ReaderState> {

        /**
         * Only these two states drive the fetch; every other state is ignored.
         */
        override fun onNext(value: ReaderState) {
            when (value) {
                is TransactionReaderStates.HasFinalAmount -> onHasFinalAmount(value)
                is DatecsDescriptorsFetcherStates.Batch -> onBatch(value)
                else -> Unit
            }
        }

        private fun onHasFinalAmount(state: TransactionReaderStates.HasFinalAmount) {
            val commands = state.configuration.namedCommands[DESCRIPTORS_COMMAND]?.commands
            // A missing DESCRIPTORS_RESPONSE entry and an empty command list both fail the
            // transaction with CantFetchDescriptors.
            if (commands.isNullOrEmpty()) {
                reader.command(DatecsDescriptorsFetcherCommands.Failed(TransactionFailureReason.CantFetchDescriptors(translations)))
            } else {
                reader.command(DatecsDescriptorsFetcherCommands.SetBatch(commands))
            }
        }

        /** The number of answers so far is the index of the next command. */
        private fun onBatch(state: DatecsDescriptorsFetcherStates.Batch) {
            // With 3 commands and 1 result, commands[1] runs next; with 3 results, the results are
            // handed over as the descriptors.
            val index = state.results.size
            if (index < state.commands.size) {
                reader.command(DatecsDescriptorsFetcherCommands.RunCommand(state.commands[index].builder()))
            } else {
                reader.command(DatecsDescriptorsFetcherCommands.SetHasDescriptors(state.results))
            }
        }
    }
}
