/*
 * Lists the commands sent to the card reader over a transaction's life. Start carries the whole
 * TransactionInfo. The later commands name the transaction by its UUID and add what their step
 * needs, such as the approval payload, a collected signature or a failure reason.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

sealed class TransactionReaderCommands : ReaderCommand {
    class Start(
        val transaction: TransactionInfo
    ) : TransactionReaderCommands()

    class Approved(
        val id: UUID,
        val payload: TransactionApprovedPayload
    ) : TransactionReaderCommands()

    class RequireSignature(
        val id: UUID,
        val message: String,
        val merchantInfo: MerchantInfo,
        val payload: TransactionApprovedPayload
    ) : TransactionReaderCommands()

    class SignatureCollected(
        val id: UUID,
        val signature: Signature
    ) : TransactionReaderCommands()

    class Cancel(
        val id: UUID,
        val reason: TransactionFailureReason
    ) : TransactionReaderCommands()

    class Complete(
        val id: UUID
    ) : TransactionReaderCommands()
}
