/*
 * Splits the signature-required reader state into three sub-states: collecting, collected with the
 * signature, and canceled.
 */
package com.zalsavel.payments.android.payment

/**
 * Reader states while the cardholder's signature is collected and sent.
 */
interface TransactionSignatureCollectorState : TransactionReaderStates.SignatureRequired {

    interface Collecting : TransactionSignatureCollectorState

    /**
     * Only this sub-state carries a signature, so code must match on it before reading one.
     */
    interface Collected : TransactionSignatureCollectorState {
        val signature: Signature
        val isDetachedFromReader: Boolean
    }

    interface Canceled : TransactionSignatureCollectorState
}
