/*
 * Declares the only command the signature collector sends to the reader: a failure carrying the
 * transaction's id and the reason.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

/**
 * What [ReaderTransactionSignatureCollector] tells the reader when the signature can't be taken.
 */
sealed class TransactionSignatureCollectorReaderCommand : ReaderCommand {

    /**
     * The constructor arguments are exposed as the public transactionId and reason properties.
     */
    class Failed(id: UUID, transactionFailureReason: TransactionFailureReason) : TransactionSignatureCollectorReaderCommand() {
        val transactionId: UUID = id
        val reason: TransactionFailureReason = transactionFailureReason
    }
}
