package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import java.util.Currency
import java.util.UUID

internal class TransactionInfoImpl(
    override val id: UUID,
    override val amount: Long,
    override val currency: Currency,
    override val reference: TransactionReference,
    override val paymentConfiguration: PaymentConfiguration,
    override val gratuity: GratuityInfo,
    override val installmentOption: InstallmentOption? = null,
    override val restartOnTimeout: Boolean = false,
    override val cardEntryStatus: CardEntryStatus = CardEntryStatus.None,
    override val isCanceled: Boolean = false,
    override val isInstalmentsEnabled: Boolean = true,
    override val isAuthInFlowEnabled: Boolean = true
) : TransactionInfo() {

    // Each mutation leaves isAuthInFlowEnabled at its default value

    override fun mutate(installmentOption: InstallmentOption?): TransactionInfo =
        TransactionInfoImpl(
            id, amount, currency, reference, paymentConfiguration, gratuity, installmentOption,
            restartOnTimeout, cardEntryStatus, isCanceled, isInstalmentsEnabled
        )

    /**
     * Amount and gratuity change together; all other fields are copied, except
     * isAuthInFlowEnabled, which goes back to true.
     */
    override fun mutate(amount: Long, gratuity: GratuityInfo): TransactionInfo =
        TransactionInfoImpl(
            id, amount, currency, reference, paymentConfiguration, gratuity, installmentOption,
            restartOnTimeout, cardEntryStatus, isCanceled, isInstalmentsEnabled
        )

    override fun mutate(cardEntryStatus: CardEntryStatus): TransactionInfo =
        TransactionInfoImpl(
            id, amount, currency, reference, paymentConfiguration, gratuity, installmentOption,
            restartOnTimeout, cardEntryStatus, isCanceled, isInstalmentsEnabled
        )

    /**
     * Canceling only sets isCanceled; like the other copies, it resets isAuthInFlowEnabled to true
     * because that field is not passed on.
     */
    override fun markCanceled(): TransactionInfo =
        TransactionInfoImpl(
            id, amount, currency, reference, paymentConfiguration, gratuity, installmentOption,
            restartOnTimeout, cardEntryStatus, true, isInstalmentsEnabled
        )
}
