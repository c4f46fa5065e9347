/*
 * Immutable transaction details where every change produces a new instance. The mutate overloads
 * replace the installment option, the amount together with its gratuity, or the card entry status,
 * and markCanceled sets the cancel flag. All other fields, the id included, are copied unchanged.
 * Callers must keep the returned object, because the receiver itself is never modified.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import java.util.Currency
import java.util.UUID

/**
 * The defaults describe a fresh transaction: no installment option, no restart on timeout, card
 * entry status None, not canceled, and both instalments and in-flow authorization enabled.
 */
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

    // Each mutation keeps the current isAuthInFlowEnabled value

    override fun mutate(installmentOption: InstallmentOption?): TransactionInfo =
        TransactionInfoImpl(
            id, amount, currency, reference, paymentConfiguration, gratuity, installmentOption,
            restartOnTimeout, cardEntryStatus, isCanceled, isInstalmentsEnabled, isAuthInFlowEnabled
        )

    /**
     * Amount and gratuity change together; all other fields are copied.
     */
    override fun mutate(amount: Long, gratuity: GratuityInfo): TransactionInfo =
        TransactionInfoImpl(
            id, amount, currency, reference, paymentConfiguration, gratuity, installmentOption,
            restartOnTimeout, cardEntryStatus, isCanceled, isInstalmentsEnabled, isAuthInFlowEnabled
        )

    /**
     * Only the card entry status changes. The copies pass their arguments by position, so their
     * order must match the constructor's parameter order exactly, or values land in the wrong
     * fields.
     */
    override fun mutate(cardEntryStatus: CardEntryStatus): TransactionInfo =
        TransactionInfoImpl(
            id, amount, currency, reference, paymentConfiguration, gratuity, installmentOption,
            restartOnTimeout, cardEntryStatus, isCanceled, isInstalmentsEnabled, isAuthInFlowEnabled
        )

    /**
     * Canceling only sets isCanceled; all other fields are copied.
     */
    override fun markCanceled(): TransactionInfo =
        TransactionInfoImpl(
            id, amount, currency, reference, paymentConfiguration, gratuity, installmentOption,
            restartOnTimeout, cardEntryStatus, true, isInstalmentsEnabled, isAuthInFlowEnabled
        )
}
