/*
 * Holds the backend's approval of a card payment. The public fields are what a receipt shows; the
 * internal ones feed the app's result. withCardPaymentUUID copies every field under a new id, and
 * toResult copies the internal fields into a ResultPayloadImpl.
 */
package com.zalsavel.payments.android.payment

/**
 * What the backend returns for an approved card payment: the card payment's id, the card as the
 * receipt shows it and the EMV data of the authorization. [toResult] is what the app gets.
 */
class TransactionApprovedPayload internal constructor(
    val cardPaymentUUID: String,
    val cardHolderName: String,
    val cardLastDigits: String,
    val cardType: String,
    internal val amount: Long,
    internal val reference: TransactionReference,
    internal val cardPaymentEntryMode: String,
    internal val maskedPan: String,
    internal val panHash: String,
    internal val applicationName: String,
    internal val applicationIdentifier: String,
    internal val tvr: String,
    internal val tsi: String,
    internal val cardIssuingBank: String,
    internal val installmentAmount: Long,
    internal val nrOfInstallments: Int,
    internal val gratuityAmount: Long?,
    internal val authorizationCode: String,
    internal val mxFiid: String,
    internal val mxCardType: String,
    internal val cardholderVerificationMethod: String
) {

    /** The same payload, now belonging to the card payment [cardPaymentUUID]. */
    internal fun withCardPaymentUUID(cardPaymentUUID: String) = TransactionApprovedPayload(
        cardPaymentUUID, cardHolderName, cardLastDigits, cardType, amount, reference, cardPaymentEntryMode, maskedPan,
        panHash, applicationName, applicationIdentifier, tvr, tsi, cardIssuingBank, installmentAmount,
        nrOfInstallments, gratuityAmount, authorizationCode, mxFiid, mxCardType, cardholderVerificationMethod
    )

    /**
     * cardHolderName, cardLastDigits and cardPaymentUUID are left out. The reference is replaced
     * by reference.prepareInternal(this), and cardType is placed after panHash to follow
     * ResultPayloadImpl's constructor order.
     */
    fun toResult(): Transaction.ResultPayload = ResultPayloadImpl(
        amount, reference.prepareInternal(this), cardPaymentEntryMode, maskedPan, panHash, cardType, applicationName,
        applicationIdentifier, tvr, tsi, cardIssuingBank, installmentAmount, nrOfInstallments, gratuityAmount,
        authorizationCode, mxFiid, mxCardType, cardholderVerificationMethod
    )

    /**
     * Prints only the card payment id.
     */
    override fun toString(): String = "TransactionApprovedPayload[$cardPaymentUUID]"
}
