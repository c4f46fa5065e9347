/*
 * Reads a response JSON object into a TransactionPayload, requiring the protocol state and
 * wrapping JSON errors as IOException.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class TransactionPayloadParser : Response.Parser<TransactionPayload> {

    override fun parse(json: JSONObject) =
            try {
                val state: String = json.getStringOrNull("EMV_PROTOCOL_STATE") ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")
                // May be null, unlike state; a missing result does not fail the parse.
                val result: String? = json.getStringOrNull("EMV_CONVERSATION_RESULT")

                TransactionPayload(state, result)
            } catch (e: JSONException) {
                throw IOException("Syntax error", e)
            }

}
