/*
 * Marks the thank-you message state as part of the Completing phase.
 */
package com.zalsavel.payments.android.payment

internal interface ThankYouMessageState : TransactionReaderStates.Completing {
    interface ThankYouMessageShown : ThankYouMessageState
}
