/*
 * Splits the validating reader state into two sub-states: waiting for the backend, with the
 * reader's response, and validated, with the approved payload.
 */
package com.zalsavel.payments.android.payment

/**
 * Reader states of the validation of an offline-approved transaction by the backend.
 */
interface TransactionValidatorState : TransactionReaderStates.Validating {

    /** The reader approved the transaction with [response]; the backend must confirm it. */
    interface Validating : TransactionValidatorState {
        val response: List<ByteArray>
    }

    interface Validated : TransactionValidatorState {
        /**
         * The approved payment data once the backend has confirmed it.
         */
        val payload: TransactionApprovedPayload
    }
}
