/*
 * Marks the failing transaction state in which the canceled-payment message is displayed.
 */
package com.zalsavel.payments.android.payment

interface PaymentCanceledMessageState : TransactionReaderStates.Failing {

    interface PaymentCanceledMessageShown: PaymentCanceledMessageState

}
