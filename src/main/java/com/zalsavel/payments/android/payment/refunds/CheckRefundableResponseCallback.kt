/*
 * Network callback for the refundable check. It turns the HTTP outcome into success with the card
 * payment it already holds, or into a typed failure reason. A transport error gives NetworkError,
 * 401 and 403 give NotAuthorized, and any other non-success code gives TechnicalError. A
 * successful body decides by its refundable flag.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.Translations
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Answers with [cardPaymentPayload] when the backend says it can be refunded ("refundable": true);
 * a card payment that can't be refunded counts as not found.
 */
internal class CheckRefundableResponseCallback(
    private val cardPaymentPayload: CardPaymentPayload,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
) : NetworkClient.Callback {

    /**
     * Logged with the payment id before being reported as a network error.
     */
    override fun onFailure(e: IOException) {
        Log.refundsManager.e("Checking refundable ${cardPaymentPayload.cardPaymentUUID} failed", e)
        callback.onFailure(RetrieveCardPaymentFailureReason.NetworkError(translations))
    }

    override fun onResponse(response: NetworkClient.Response) {
        val body = response.body()
        Log.refundsManager.d("App <- Backend [CheckRefundable:${cardPaymentPayload.cardPaymentUUID}] $body")
        when {
            // Checked before isSuccessful so that authorization failures are told apart from other
            // HTTP errors.
            response.code == HttpURLConnection.HTTP_UNAUTHORIZED || response.code == HttpURLConnection.HTTP_FORBIDDEN ->
                callback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
            !response.isSuccessful ->
                callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
            else -> when (body?.toJsonObjectOrNull()?.getBooleanOrNull("refundable")) {
                true -> callback.onSuccess(cardPaymentPayload)
                // A known payment that can't be refunded is reported as not found, not as an
                // error.
                false -> callback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
                // null covers every case where no boolean refundable can be read from the body.
                null -> callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
            }
        }
    }
}
