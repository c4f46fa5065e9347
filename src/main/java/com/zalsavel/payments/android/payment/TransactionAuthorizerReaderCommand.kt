/*
 * Commands sent to the reader during online authorization. Each carries the id of its transaction
 * and is a run of commands, a single command, the end of a batch or a failure.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

/**
 * What [ReaderTransactionAuthorizer] tells the reader of transaction [id].
 */
sealed class TransactionAuthorizerReaderCommand : ReaderCommand {
    abstract val id: UUID

    /**
     * Batch carries the backend's commands together with the transaction config they arrived with.
     */
    class Batch(
        override val id: UUID,
        val commands: List<ParametrisedCommand>,
        val transactionConfig: TransactionConfig
    ) : TransactionAuthorizerReaderCommand()

    /**
     * RunCommand carries a builder, not a finished command.
     */
    class RunCommand(override val id: UUID, val command: ParametrisedCommand.Builder) : TransactionAuthorizerReaderCommand()

    class BatchDone(override val id: UUID) : TransactionAuthorizerReaderCommand()

    /**
     * Failed ends the authorization with one of the failure reasons.
     */
    class Failed(override val id: UUID, val reason: TransactionFailureReason) : TransactionAuthorizerReaderCommand()
}
