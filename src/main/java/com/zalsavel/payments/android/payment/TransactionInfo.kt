/*
 * Describes a purchase once it has become a transaction. It adds to PurchaseInfo the currency,
 * card entry status, chosen installment option, payment configuration and a cancel flag. Changes
 * go through markCanceled and the mutate overloads, each of which returns a TransactionInfo rather
 * than being a setter. The companion invoke lets internal code write TransactionInfo(...) to build
 * a TransactionInfoImpl.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import java.util.Currency
import java.util.UUID

abstract class TransactionInfo : PurchaseInfo() {
    abstract val currency: Currency

    abstract val cardEntryStatus: CardEntryStatus

    abstract val installmentOption: InstallmentOption?

    internal abstract val paymentConfiguration: PaymentConfiguration

    abstract fun markCanceled(): TransactionInfo

    internal abstract val isCanceled: Boolean

    internal abstract fun mutate(amount: Long, gratuity: GratuityInfo): TransactionInfo

    internal abstract fun mutate(cardEntryStatus: CardEntryStatus): TransactionInfo

    internal abstract fun mutate(installmentOption: InstallmentOption?): TransactionInfo

    companion object {
        /**
         * Always starts with a null installment option; restartOnTimeout defaults to false,
         * instalments to on and auth in flow to off.
         */
        internal operator fun invoke(
            id: UUID,
            amount: Long,
            currency: Currency,
            reference: TransactionReference,
            configuration: PaymentConfiguration,
            gratuity: GratuityInfo,
            restartOnTimeout: Boolean = false,
            isInstalmentsEnabled: Boolean = true,
            isAuthInFlowEnabled: Boolean = false
        ): TransactionInfo = TransactionInfoImpl(
            id,
            amount,
            currency,
            reference,
            configuration,
            gratuity,
            null,
            restartOnTimeout,
            isInstalmentsEnabled = isInstalmentsEnabled,
            isAuthInFlowEnabled = isAuthInFlowEnabled
        )
    }
}
