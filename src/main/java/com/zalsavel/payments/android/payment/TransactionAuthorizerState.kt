/*
 * Reader states of online authorization, all of them Authorizing states. Required holds the
 * reader's response for the backend, Batch tracks a running command batch, and BatchDone marks its
 * end.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

/**
 * Reader states of the online authorization that [ReaderTransactionAuthorizer] drives: the reader
 * asks for it, then runs the backend's command batches one command at a time.
 */
interface TransactionAuthorizerState : TransactionReaderStates.Authorizing {

    /** The reader asks for online authorization with [response]. */
    interface Required : TransactionAuthorizerState {
        val response: List<ByteArray>
    }

    /** The reader runs [commands]; [results] holds the answers so far. */
    interface Batch : TransactionAuthorizerState {
        val commands: List<ParametrisedCommand>
        val results: List<ByteArray>
    }

    interface BatchDone : TransactionAuthorizerState
}
