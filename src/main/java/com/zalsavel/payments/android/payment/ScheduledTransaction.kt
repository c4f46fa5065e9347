/*
 * Holds an amount, a reference and a features value as given.
 */
package com.zalsavel.payments.android.payment

class ScheduledTransaction(
    val amount: Long,
    val reference: TransactionReference,
    val features: Long
)
