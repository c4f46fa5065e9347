package com.zalsavel.payments.android.payment.network

/**
 * The backend's answer to a signature: the card payment it belongs to.
 */
internal class SignaturePayload(val cardPaymentUUID: String)
