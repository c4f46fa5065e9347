/*
 * Turns a response JSON object into a TransactionDeclinedPayload, requiring all four string fields
 * and reporting every failure as IOException.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class TransactionDeclinedPayloadParser : Response.Parser<TransactionDeclinedPayload> {

    override fun parse(json: JSONObject) =
            try {

                // Each read throws an IOException naming its key as soon as one comes back null,
                // so later keys are not read.
                val state: String = json.getStringOrNull("EMV_PROTOCOL_STATE") ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")
                val result: String = json.getStringOrNull("EMV_CONVERSATION_RESULT") ?: throw IOException("EMV_CONVERSATION_RESULT field is missed or null")
                val description: String = json.getStringOrNull("ERROR_MESSAGE_BODY_TEXT_KEY") ?: throw IOException("ERROR_MESSAGE_BODY_TEXT_KEY field is missed or null")
                val title: String = json.getStringOrNull("ERROR_MESSAGE_TITLE_TEXT_KEY") ?: throw IOException("ERROR_MESSAGE_TITLE_TEXT_KEY field is missed or null")

                // Note the argument order: title comes from the TITLE key and description from the
                // BODY key.
                TransactionDeclinedPayload(state, result, title, description)
            } catch (e: JSONException) {
                throw IOException("Syntax error", e)
            }

}
