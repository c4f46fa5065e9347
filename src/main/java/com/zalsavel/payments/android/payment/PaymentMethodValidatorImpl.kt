/*
 * Checks a transaction against payment method configurations in a fixed order and returns the
 * first failure found, or Ok. Failure reasons carry translated text. Amount failures also carry
 * the violated limit and the currency.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.Translations

internal class PaymentMethodValidatorImpl(private val translations: Translations) : PaymentMethodValidator {

    override fun validate(transactionInfo: TransactionInfo, configs: List<PaymentMethodConfiguration>): PaymentMethodValidator.Result {
        if (configs.isEmpty()) return PaymentMethodValidator.Result.Failed(TransactionFailureReason.EmptyConfiguration(translations))

        // Matches on the transaction currency's code; only the first "EMV" entry for that currency
        // is used afterwards.
        val list = configs.filter { it.currency == transactionInfo.currency.currencyCode }
        if (list.isEmpty()) return PaymentMethodValidator.Result.Failed(TransactionFailureReason.CurrencyNotSupported(translations))

        val config = list.find {
            it.type == "EMV"
        } ?: return PaymentMethodValidator.Result.Failed(TransactionFailureReason.PaymentMethodNotSupported(translations))

        // A zero or negative limit counts as unset: a missing minimum fails with
        // EmptyMinimumAmount, and a missing maximum fails with RequireBankVerification.
        val min = config.minimum.takeIf { it > 0L } ?: return PaymentMethodValidator.Result.Failed(TransactionFailureReason.EmptyMinimumAmount(translations))
        val max = config.maximum.takeIf { it > 0L } ?: return PaymentMethodValidator.Result.Failed(TransactionFailureReason.RequireBankVerification(translations))

        // Both bounds are inclusive. With min 100 and max 50000, an amount of 50000 passes. An
        // amount of 60000 fails AboveMaximum with 50000, and 99 fails BellowMinimum with 100.
        when {
            transactionInfo.amount > max -> return PaymentMethodValidator.Result.Failed(
                    TransactionFailureReason.AboveMaximum(
                            translations.translate(Translations.LocaleSource.Device, R.string.amount_too_high_title),
                            translations.translate(Translations.LocaleSource.Device, R.string.amount_too_high_message),
                            max,
                            transactionInfo.currency
                    ))
            transactionInfo.amount < min -> return PaymentMethodValidator.Result.Failed(
                    TransactionFailureReason.BellowMinimum(
                            translations.translate(Translations.LocaleSource.Device, R.string.amount_too_low_title),
                            translations.translate(Translations.LocaleSource.Device, R.string.amount_too_low_message),
                            min,
                            transactionInfo.currency
                    ))
        }

        return PaymentMethodValidator.Result.Ok
    }

}
