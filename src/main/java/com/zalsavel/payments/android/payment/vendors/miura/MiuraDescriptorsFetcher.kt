/*
 * Declares the Miura descriptor-fetching contract: a factory, the reader states it reports and the
 * commands it accepts. The companion invoke returns MiuraDescriptorsFetcherImpl, so callers
 * construct it as MiuraDescriptorsFetcher(...) without naming the implementation.
 */
package com.zalsavel.payments.android.payment.vendors.miura

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.DescriptorsFetcher
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.Translations
import java.util.Calendar
import java.util.UUID

internal interface MiuraDescriptorsFetcher : DescriptorsFetcher {

    companion object {
        internal operator fun invoke(
            calendarFactory: () -> Calendar,
            translations: Translations,
            eventsLoop: EventsLoop
        ): MiuraDescriptorsFetcher =
            MiuraDescriptorsFetcherImpl(
                calendarFactory,
                translations,
                eventsLoop
            )
    }

    /**
     * Each state is both a fetching-descriptors state and a preparing state, so observers matching
     * either interface see it.
     */
    interface State : TransactionReaderStates.FetchingDescriptors, TransactionReaderStates.Preparing {

        interface CardPresented : State {
            /**
             * Raw bytes of the presented card event.
             */
            val cardEvent: ByteArray
        }

        /**
         * Carries the reader's raw response together with its numeric status.
         */
        interface Failed : State {
            val response: ByteArray
            val status: Int
        }
    }

    /**
     * Every command names the transaction it belongs to by its UUID.
     */
    sealed class Commands : ReaderCommand {
        class RequestCard(
            val transactionId: UUID,
            val command: ParametrisedCommand.Builder,
            val noResponse: Boolean
        ) : Commands()

        class WaitForCard(
            val transactionId: UUID
        ) : Commands()

        class SetHasDescriptors(
            val transactionId: UUID,
            val descriptors: List<ByteArray>
        ) : Commands()

        class Failed(
            val transactionId: UUID,
            val reason: TransactionFailureReason
        ) : Commands()

        /**
         * Carries a failure reason just as Failed does, but as its own type, so a handler can tell
         * a timeout apart from other failures.
         */
        class Timeout(
            val transactionId: UUID,
            val reason: TransactionFailureReason
        ) : Commands()
    }
}
