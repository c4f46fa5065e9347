/*
 * Turns a refund answer's payload into a Result that carries either a completed RefundPayload, a
 * refusal code, or both as null.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * A refund answer: REFUND_UUID once the refund is done, or REFUND_RESULT with the code of the
 * reason it was refused.
 */
internal class RefundPayloadParser(private val refundInfo: RefundInfo) : Response.Parser<RefundPayloadParser.Result> {

    class Result(val refund: RefundPayload?, val resultCode: String?)

    override fun parse(json: JSONObject): Result =
        try {
            /**
             * isNull is true both for a missing key and for a JSON null, so either gives a null id
             * and no refund.
             */
            val refundUUID = if (json.isNull("REFUND_UUID")) null else json.getString("REFUND_UUID")
            val resultCode = if (json.isNull("REFUND_RESULT")) null else json.getString("REFUND_RESULT")
            Result(
                refundUUID?.let {
                    // Only the refund id comes from the answer; the card payment id, amount and
                    // reference come from the RefundInfo given to the constructor.
                    RefundPayload(it, refundInfo.cardPayment.cardPaymentUUID, refundInfo.amount, refundInfo.reference)
                },
                resultCode
            )
        } catch (e: JSONException) {
            // JSON errors become IOException, the error type Response.payload also throws.
            throw IOException("Syntax error", e)
        }
}
