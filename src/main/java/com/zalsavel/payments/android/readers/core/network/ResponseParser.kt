/*
 * Parses a response body into a Response. Any malformed body is reported as IOException, whether
 * the JSON syntax is wrong or the top level is not an object.
 */
package com.zalsavel.payments.android.readers.core.network

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.IOException

/**
 * Reads the envelope every card-payment backend answer has: RESPONSE_CODE and an optional
 * PAYLOAD object.
 */
interface ResponseParser {

    /** Throws IOException for a body that is not such an envelope. */
    fun parse(body: String): Response

    companion object {
        fun create(): ResponseParser = JsonResponseParser()
    }
}

private class JsonResponseParser : ResponseParser {

    override fun parse(body: String): Response {
        try {
            // Arrays, strings or numbers at the top level fail the cast and are reported with the
            // body in the message.
            val root = JSONTokener(body).nextValue() as? JSONObject
                ?: throw IOException("Invalid response [$body]")
            if (!root.has("RESPONSE_CODE")) {
                throw IOException("RESPONSE_CODE field is missed")
            }
            // getInt throws JSONException for a non-numeric code, which becomes IOException below.
            // optJSONObject gives null when PAYLOAD is missing or is not an object, so hasPayload
            // is then false.
            return Response(root.getInt("RESPONSE_CODE"), root.optJSONObject("PAYLOAD"))
        } catch (e: JSONException) {
            throw IOException("Syntax error", e)
        }
    }
}
