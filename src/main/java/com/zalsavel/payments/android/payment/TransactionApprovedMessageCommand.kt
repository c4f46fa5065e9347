/*
 * Commands a reader receives to show a translated approved message for a transaction, or to record
 * that message as shown.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand

import java.util.UUID

sealed class TransactionApprovedMessageCommand : ReaderCommand {

    class ShowApprovedMessage(
        val transactionId: UUID,
        val message: String
    ) : TransactionApprovedMessageCommand()

    class SetApprovedMessageShown(
        val transactionId: UUID
    ) : TransactionApprovedMessageCommand()
}
