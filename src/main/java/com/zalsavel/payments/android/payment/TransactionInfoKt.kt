/*
 * Turns purchases into transactions, and picks a path string for a payment method on a given
 * reader family.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.readers.core.ReaderModel

private const val DATECS_PAYMENT_SWIPE = "datecs/swipe"

private const val DATECS_PAYMENT_CONTACTLESS = "datecs/contactless"

private const val DATECS_PAYMENT_CHIP = "datecs/chip"

private const val MIURA_PAYMENT_SWIPE = "miura/swipe"

private const val MIURA_PAYMENT_CONTACTLESS = "miura/contactless"

private const val MIURA_PAYMENT_CHIP = "miura/iz0"

/**
 * The currency comes from the configuration rather than from the purchase, and the installment
 * option starts as null.
 */
fun PurchaseInfo.toTransactionInfo(
    configuration: PaymentConfiguration
): TransactionInfo = TransactionInfoImpl(
    id,
    amount,
    configuration.currency,
    reference,
    configuration,
    gratuity,
    null,
    restartOnTimeout,
    isInstalmentsEnabled = isInstalmentsEnabled,
    isAuthInFlowEnabled = isAuthInFlowEnabled
)

/**
 * Datecs models and Miura models each map the three payment methods to their own path; for
 * example, Chip on a Miura model gives MIURA_PAYMENT_CHIP. Any other reader model throws
 * IllegalArgumentException.
 */
internal fun PaymentMethod.paymentUrl(model: ReaderModel) = when (model) {
    ReaderModel.DatecsV1,
    ReaderModel.DatecsV2,
    ReaderModel.DatecsTouchV1 -> when (this) {
        PaymentMethod.Contactless -> DATECS_PAYMENT_CONTACTLESS
        PaymentMethod.Chip -> DATECS_PAYMENT_CHIP
        PaymentMethod.Swipe -> DATECS_PAYMENT_SWIPE
    }
    ReaderModel.MiuraContactless,
    ReaderModel.Miura -> when (this) {
        PaymentMethod.Contactless -> MIURA_PAYMENT_CONTACTLESS
        PaymentMethod.Chip -> MIURA_PAYMENT_CHIP
        PaymentMethod.Swipe -> MIURA_PAYMENT_SWIPE
    }
    else -> throw IllegalArgumentException("Unsupported reader model $model")
}
