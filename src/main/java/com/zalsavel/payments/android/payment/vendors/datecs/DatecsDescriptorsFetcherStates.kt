/*
 * Defines the state a reader publishes while the fetcher steps through its descriptor commands.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ParametrisedCommand

/**
 * Reader states while a Datecs reader reads the payment descriptors.
 */
interface DatecsDescriptorsFetcherStates : TransactionReaderStates.FetchingDescriptors {

    /** The reader runs [commands]; [results] holds the answers so far. */
    interface Batch : DatecsDescriptorsFetcherStates {
        val commands: List<ParametrisedCommand>
        /**
         * The fetcher uses results.size as the index of the next command, so this list must grow
         * by one answer per command, in order.
         */
        val results: List<ByteArray>
    }
}
