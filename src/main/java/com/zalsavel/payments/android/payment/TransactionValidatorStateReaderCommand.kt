/*
 * Declares the commands the validator can send the reader after the backend answers: mark the
 * transaction validated, fail it, or run it again.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

/**
 * What [ReaderTransactionValidator] tells the reader.
 */
sealed class TransactionValidatorStateReaderCommand : ReaderCommand {

    /**
     * Carries the approved payload for the transaction with this id.
     */
    class SetValidated(val id: UUID, val payload: TransactionApprovedPayload) : TransactionValidatorStateReaderCommand()

    /**
     * Ends the transaction with this id, for the given reason.
     */
    class Failed(val id: UUID, val reason: TransactionFailureReason) : TransactionValidatorStateReaderCommand()

    /** The backend asks to run [transaction] once more, after [failureReason]. */
    class Restart(val transaction: TransactionInfo, val failureReason: TransactionFailureReason) : TransactionValidatorStateReaderCommand()
}
