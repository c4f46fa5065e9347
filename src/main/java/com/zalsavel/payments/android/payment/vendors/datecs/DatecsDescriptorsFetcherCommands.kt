/*
 * The commands DatecsDescriptorsFetcherImpl sends to a Datecs reader: SetBatch once, then
 * RunCommand once for each answer, then either SetHasDescriptors or Failed.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand

/**
 * What [DatecsDescriptorsFetcher] tells a Datecs reader while it reads the payment descriptors.
 */
sealed class DatecsDescriptorsFetcherCommands : ReaderCommand {

    /** Start reading with these commands, one after the other. */
    class SetBatch(val commands: List<ParametrisedCommand>) : DatecsDescriptorsFetcherCommands()

    /**
     * Carries the builder of one configured command; one RunCommand is sent for each Batch state
     * that still has commands to run.
     */
    class RunCommand(val command: ParametrisedCommand.Builder) : DatecsDescriptorsFetcherCommands()

    /** All commands answered: [descriptors] are the answers in command order. */
    class SetHasDescriptors(val descriptors: List<ByteArray>) : DatecsDescriptorsFetcherCommands()

    /**
     * Sent when the configuration has no commands under DESCRIPTORS_RESPONSE.
     */
    class Failed(val reason: TransactionFailureReason) : DatecsDescriptorsFetcherCommands()
}
