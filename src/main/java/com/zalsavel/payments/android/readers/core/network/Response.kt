/*
 * Wraps a backend answer whose payload is decoded on demand by a caller-supplied Parser.
 */
package com.zalsavel.payments.android.readers.core.network

import org.json.JSONObject
import java.io.IOException

/**
 * A backend answer: its own status code (apart from the HTTP one) and, when it has one, a payload
 * object that a [Parser] turns into the type the caller wants.
 */
class Response internal constructor(val status: Int, private val payload: JSONObject?) {

    /**
     * Lets callers check for a payload before calling payload, which throws IOException when there
     * is none.
     */
    val hasPayload: Boolean
        get() = payload != null

    /** Throws IOException when there is no payload or the parser rejects it. */
    fun <T> payload(parser: Parser<T>): T = parser.parse(payload ?: throw IOException("Response has no payload"))

    /**
     * Implementations report a payload of the wrong shape as IOException, as RefundPayloadParser
     * does.
     */
    interface Parser<T> {
        fun parse(json: JSONObject): T
    }
}
