/*
 * Declares the amount-and-currency check for a transaction, and converts the account's transaction
 * config into flat per-currency payment method entries.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.TransactionConfig

interface PaymentMethodValidator {

    fun validate(transactionInfo: TransactionInfo, configs: List<PaymentMethodConfiguration>): Result

    sealed class Result {

        object Ok : Result()

        class Failed(val reason: TransactionFailureReason) : Result()

    }

}

fun TransactionConfig.toPaymentMethodConfiguration(): List<PaymentMethodConfiguration> {
    return getConfigByCurrency()
            .flatMap { entry ->
                entry.value.toList().map {
                    // Missing limits become 0L, which the validator treats as an unset minimum or
                    // maximum and rejects.
                    PaymentMethodConfiguration(it.first, entry.key.name, it.second?.minTransactionAmount ?: 0L, it.second?.maxTransactionAmount ?: 0L)
                }
            }
}

private const val PAYMENT_METHOD_CARD = "EMV"
