/*
 * Handles the answer to a card payment lookup by reference id. A network failure or a non-2xx
 * status becomes a failure reason on callback. A 2xx body is parsed into a card payment, and that
 * payment is then passed to checkRefundable together with the same callback. On success this class
 * never calls callback itself; checkRefundable is left to report the outcome. Every branch makes
 * exactly one call, either to callback or to checkRefundable.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.network.CardPaymentPayloadParser
import com.zalsavel.payments.android.readers.core.Translations
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Reads the card payment found under [referenceId], then has it checked for refundability.
 */
internal class RetrieveCardPaymentResponseCallback(
    private val referenceId: String,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>,
    private val parser: CardPaymentPayloadParser,
    private val checkRefundable: (CardPaymentPayload, RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>) -> Unit
) : NetworkClient.Callback {

    /**
     * The request never produced an HTTP status, so this is reported as a network error and not as
     * a backend answer.
     */
    override fun onFailure(e: IOException) {
        Log.refundsManager.e("Retrieving card payment $referenceId failed", e)
        callback.onFailure(RetrieveCardPaymentFailureReason.NetworkError(translations))
    }

    override fun onResponse(response: NetworkClient.Response) {
        Log.refundsManager.d("App <- Backend [RetrieveCardPayment:$referenceId] ${response.code}")
        // The order of the cases matters: 404 and 401/403 are picked out before the general
        // non-2xx case, which would otherwise report them as TechnicalError.
        when {
            response.code == HttpURLConnection.HTTP_NOT_FOUND ->
                callback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
            response.code == HttpURLConnection.HTTP_UNAUTHORIZED || response.code == HttpURLConnection.HTTP_FORBIDDEN ->
                callback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
            !response.isSuccessful ->
                callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
            else -> {
                // A null body gives a null payload, and that is reported below as NotFound.
                val payload = try {
                    response.body()?.let { parser.parse(it) }
                } catch (e: IOException) {
                    Log.refundsManager.e("Card payment $referenceId can't be read", e)
                    callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
                    // The return keeps a body that can't be parsed from going on to a second
                    // report.
                    return
                }
                if (payload == null) {
                    callback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
                } else {
                    // The callback is passed along unused here, so checkRefundable reports success
                    // or failure itself.
                    checkRefundable(payload, callback)
                }
            }
        }
    }
}
