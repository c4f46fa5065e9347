/*
 * Stand-in for the card-payment SDK's payment back ends (card payments and the payment resources
 * of the API), which cannot be had here; OAuthServer serves it on its own address and lists it in
 * its URL discovery. It holds the account's terminal settings and configures readers with them,
 * answers a reader's online authorisation as acquirer and issuer (a card may spend up to its
 * limit, less the payments it has made), books approved payments, finalises or reverses them as
 * the SDK reports, and refunds them. Every answer is computed from the request, the reader's
 * frames in it and the payments booked; the reader commands it issues are the reader's own
 * (CardReader).
 */
package com.zalsavel.android.auth.server

import com.sun.net.httpserver.HttpExchange
import com.zalsavel.payments.standin.CardReader
import com.zalsavel.payments.standin.Tlv
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CardPaymentBackend(private val account: OAuthServer.Account) {

    /** A card payment the back end approved. */
    class Payment(
        val uuid: String,
        val localId: String,
        val references: JSONObject,
        val amount: Long,
        val gratuity: Long?,
        val pan: String,
        val entryMode: String,
        val timestamp: Long
    ) {
        val apiReference: String? get() = references.optString("apiReference").takeIf { it.isNotEmpty() }

        @Volatile
        var finalized = false

        @Volatile
        var reversed = false

        @Volatile
        var refunded = 0L
    }

    /** What the issuer decided on a reader's request for online authorisation. */
    private class Authorisation(val amount: Long, val card: Map<Int, ByteArray>, val responseCode: String, val code: String)

    /** The payments approved so far, oldest first. */
    val payments: MutableList<Payment> = CopyOnWriteArrayList()

    /** How much each card may spend, in minor units, before its issuer declines. */
    @Volatile
    var cardLimit: Long = 10000

    private val authorisations = ConcurrentHashMap<String, Authorisation>()
    private val random = SecureRandom()

    /** The configuration the account's readers carry: its id is a digest of its settings. */
    private val terminal: Map<Int, ByteArray>
        get() = mapOf(
            CardReader.TAG_CURRENCY to CardReader.bcd(java.util.Currency.getInstance(account.currency).numericCode.toLong(), 2),
            CardReader.TAG_COUNTRY to account.countryId.toByteArray()
        )

    private val configurationId: String
        get() = MessageDigest.getInstance("SHA-256").digest(terminal.entries.joinToString { "${it.key}=${String(it.value, Charsets.ISO_8859_1)}" }.toByteArray())
            .take(6).joinToString("") { "%02x".format(it) }

    /** A card-payment service request ([path] below the service's address). */
    fun planet(path: String, body: JSONObject): Pair<Int, JSONObject> = when (path) {
        "cardpayment/getconfig" -> ok(JSONObject().put("ACCOUNT_TYPE_SELECTION", false).apply {
            account.gratuityType?.let { put("GRATUITY_TYPE", it).put("GRATUITY_MIN_PA_VERSION", account.gratuityMinimumVersion) }
        })
        "datecs/config" -> configure(body)
        "datecs/chip", "datecs/contactless", "datecs/swipe" -> transaction(path.substringAfter('/'), body)
        "datecs/finalize" -> payment(body)?.let { it.finalized = true; ok(JSONObject().put("CARD_PAYMENT_UUID", it.uuid)) } ?: notFound()
        "datecs/abort" -> {
            payment(body)?.let { if (!it.finalized) it.reversed = true }
            authorisations.remove(body.getJSONObject("REFERENCES").optString("localUUID"))
            ok(JSONObject())
        }
        "datecs/signature" -> payment(body)?.let { ok(JSONObject().put("CARD_PAYMENT_UUID", it.uuid)) } ?: notFound()
        "datecs/readersoftware/update" -> ok(JSONObject().put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED"))
        "cardpayment/refund" -> refund(body)
        else -> 404 to JSONObject().put("RESPONSE_CODE", 404)
    }

    /** A payment resource of the API ([path] below "resources/"), with its form or query values. */
    fun resources(path: String, values: Map<String, String>): Pair<Int, JSONObject> {
        if (path == "payment/card") {
            val payment = payments.lastOrNull { it.apiReference != null && it.apiReference == values["apiReference"] && it.finalized }
                ?: return 404 to JSONObject().put("error", "not_found")
            return 200 to JSONObject()
                .put("cardPaymentUUID", payment.uuid)
                .put("apiReference", payment.apiReference)
                .put("amount", payment.amount)
                .put("timestamp", payment.timestamp)
                .put("cardLastDigits", payment.pan.takeLast(4))
                .put("cardType", cardType(payment.pan))
        }
        if (path.startsWith("payment/card/refundable/")) {
            val payment = payments.firstOrNull { it.uuid == path.substringAfterLast('/') } ?: return 404 to JSONObject().put("error", "not_found")
            return 200 to JSONObject().put("refundable", payment.finalized && !payment.reversed && payment.refunded < payment.amount)
        }
        return 404 to JSONObject().put("error", "not_found")
    }

    /**
     * Configuration: the reader is asked for the configuration it holds, is given the account's
     * if it holds another, and once it holds it the conversation ends with the commands the SDK
     * keeps for payments.
     */
    private fun configure(body: JSONObject): Pair<Int, JSONObject> {
        val serial = body.optString("READER_SERIAL_NUMBER")
        val context = "config:$serial"
        if (body.optString("EMV_PROTOCOL_STATE") == "READY_TO_ISSUE_COMMAND") {
            return issue(context, frame(CardReader.READ_CONFIGURATION, ByteArray(0)))
        }
        val reply = frames(body).lastOrNull() ?: return ok(finished("READER_ERROR"))
        if (reply.status != 0) return ok(finished("READER_ERROR"))
        val held = Tlv.parse(reply.data)[CardReader.TAG_CONFIGURATION_ID]?.let { String(it) }
        if (held != configurationId) {
            val values = terminal.entries.fold(Tlv.of(CardReader.TAG_CONFIGURATION_ID, configurationId.toByteArray())) { data, (tag, value) -> data + Tlv.of(tag, value) }
            return issue(context, frame(CardReader.WRITE_CONFIGURATION, values))
        }
        fun block(hex: String, context: String? = null, parameters: JSONObject? = null) = JSONObject()
            .put("COMMANDS", JSONArray().put(JSONObject().put("HEX", hex).putOpt("PARAMETERS", parameters)))
            .putOpt("CONVERSATION_CONTEXT", context)
        fun length(hexChars: Int) = JSONObject().put("FIXED_LENGTH", hexChars)
        return ok(JSONObject()
            .put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED")
            .put("SUPPORTS_PIN_BYPASS", false)
            .put("NAMED_COMMAND_BLOCKS", JSONObject()
                .put("CONFIGURATION", block(header(CardReader.READ_CONFIGURATION, 0), context))
                .put("SOFTWARE_UPDATE", block(header(CardReader.GET_INFO, 0), "update:$serial"))
                .put("RESET_DEVICE", block(header(CardReader.GET_INFO, 0)))
                .put("DESCRIPTORS_RESPONSE", block(header(CardReader.READ_DESCRIPTORS, 0)))
                .put("INIT_TRANSACTION", block(header(CardReader.INIT_TRANSACTION, 14) + "[YYMMDD][HHMMSS][TIMEOUT][AMOUNT][TYPE]", "payment:$serial",
                    JSONObject().put("YYMMDD", length(6)).put("HHMMSS", length(6)).put("TIMEOUT", length(2)).put("AMOUNT", length(12)).put("TYPE", length(2))))
                .put("CAPTURE_GRATUITY", block(header(CardReader.CAPTURE_GRATUITY, 7) + "[TIMEOUT][AMOUNT]", null,
                    JSONObject().put("TIMEOUT", length(2)).put("AMOUNT", length(12))))))
    }

    /**
     * A card transaction: the reader's request for online authorisation gets the issuer's answer
     * as a command for the card; the card's completion books the payment when it approved.
     */
    private fun transaction(method: String, body: JSONObject): Pair<Int, JSONObject> {
        val localId = body.getJSONObject("REFERENCES").getString("localUUID")
        val event = frames(body).firstOrNull() ?: return ok(finished("READER_ERROR"))
        val card = Tlv.parse(event.data)
        when (event.command) {
            CardReader.ONLINE_AUTH_REQUIRED -> {
                val amount = body.getLong("AMOUNT")
                val descriptors = frames(body, "DESCRIPTORS_RESPONSE").map { Tlv.parse(it.data) }
                val configured = descriptors.any { it[CardReader.TAG_CONFIGURATION_ID]?.let(::String) == configurationId }
                val pan = card[CardReader.TAG_PAN]?.let(::String) ?: return ok(declined("card_invalid_text"))
                if (!configured || card[CardReader.TAG_AMOUNT]?.let { CardReader.bcd(it, 0, it.size) } != amount) {
                    return ok(declined("payment_processing_error_text"))
                }
                val spent = payments.filter { it.pan == pan && !it.reversed }.sumOf { it.amount - it.refunded }
                val responseCode = if (amount > cardLimit - spent) "51" else "00"
                val authorisation = Authorisation(amount, card, responseCode, "%06d".format(random.nextInt(1_000_000)))
                authorisations[localId] = authorisation
                return issue("$method:$localId", frame(CardReader.COMPLETE_ONLINE,
                    Tlv.of(CardReader.TAG_RESPONSE_CODE, responseCode.toByteArray()) + Tlv.of(CardReader.TAG_AUTHORISATION_CODE, authorisation.code.toByteArray())))
            }
            CardReader.TRANSACTION_COMPLETED -> {
                val authorisation = authorisations.remove(localId)
                val approved = event.status == 0 && authorisation?.responseCode == "00" &&
                    card[CardReader.TAG_CRYPTOGRAM_TYPE]?.firstOrNull() == CardReader.CRYPTOGRAM_TC
                if (authorisation == null || !approved) return ok(declined("payment_declined_text"))
                val pan = String(authorisation.card.getValue(CardReader.TAG_PAN))
                val gratuity = body.getJSONObject("REFERENCES").optLong("gratuityAmount", -1).takeIf { it >= 0 }
                val payment = Payment(UUID.randomUUID().toString(), localId, body.getJSONObject("REFERENCES"), authorisation.amount, gratuity,
                    pan, method.uppercase(), System.currentTimeMillis())
                payments += payment
                return ok(JSONObject()
                    .put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED")
                    .put("EMV_CONVERSATION_RESULT", "TRANSACTION_APPROVED")
                    .put("CARD_PAYMENT_UUID", payment.uuid)
                    .put("AMOUNT", payment.amount)
                    .putOpt("GRATUITY_AMOUNT", gratuity)
                    .put("MASKED_PAN", "*".repeat(pan.length - 4) + pan.takeLast(4))
                    .put("CARD_TYPE", cardType(pan))
                    .put("CARDHOLDER_NAME", authorisation.card[CardReader.TAG_HOLDER]?.let(::String) ?: "")
                    .put("APPLICATION_NAME", authorisation.card[CardReader.TAG_LABEL]?.let(::String) ?: "")
                    .put("APPLICATION_IDENTIFIER", authorisation.card[CardReader.TAG_AID]?.let(::String) ?: "")
                    .put("AUTHORIZATION_CODE", authorisation.code)
                    .put("CARD_PAYMENT_ENTRY_MODE", payment.entryMode)
                    .put("CARDHOLDER_VERIFICATION_METHOD", "NONE")
                    .put("REFERENCES", payment.references))
            }
            else -> return ok(finished("READER_ERROR"))
        }
    }

    private fun refund(body: JSONObject): Pair<Int, JSONObject> {
        val payment = payments.firstOrNull { it.uuid == body.optString("CARD_PAYMENT_UUID") }
        val amount = body.optLong("REFUND_AMOUNT")
        val result = when {
            payment == null || !payment.finalized || payment.reversed -> "#RefundFailed"
            payment.refunded >= payment.amount -> "#AlreadyRefunded"
            amount <= 0 || amount > payment.amount - payment.refunded -> "#RefundAmountExceedOriginalAmount"
            else -> null
        }
        if (result != null) return 200 to JSONObject().put("RESPONSE_CODE", 400).put("PAYLOAD", JSONObject().put("REFUND_RESULT", result))
        payment!!.refunded += amount
        return ok(JSONObject().put("REFUND_UUID", UUID.randomUUID().toString()).put("CARD_PAYMENT_UUID", payment.uuid).put("REFUND_AMOUNT", amount))
    }

    private fun payment(body: JSONObject): Payment? {
        val localId = body.optJSONObject("REFERENCES")?.optString("localUUID") ?: return null
        return payments.firstOrNull { it.localId == localId }
    }

    private fun cardType(pan: String) = when (pan.first()) {
        '4' -> "VISA"
        '5' -> "MASTERCARD"
        '3' -> "AMEX"
        else -> "OTHER"
    }

    private class Frame(val command: Int, val status: Int, val data: ByteArray)

    /** The reader frames of a request, hex coded under [key], one or more frames each. */
    private fun frames(body: JSONObject, key: String = "RESPONSE_PAYLOADS"): List<Frame> {
        val hex = when (val value = body.opt(key)) {
            is JSONArray -> (0 until value.length()).map { value.getString(it) }
            is String -> listOf(value)
            else -> emptyList()
        }
        return hex.flatMap { text ->
            val bytes = ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
            val frames = mutableListOf<Frame>()
            var offset = 0
            while (offset + 7 <= bytes.size) {
                val length = (bytes[offset + 4].toInt() and 0xFF) shl 8 or (bytes[offset + 5].toInt() and 0xFF)
                frames += Frame((bytes[offset + 1].toInt() and 0xFF) shl 8 or (bytes[offset + 2].toInt() and 0xFF),
                    bytes[offset + 3].toInt() and 0xFF, bytes.copyOfRange(offset + 6, offset + 6 + length))
                offset += 7 + length
            }
            frames
        }
    }

    /** A frame's header as hex: the sequence byte is the SDK's to fill in. */
    private fun header(command: Int, length: Int) = "00%04X00%04X".format(command, length)

    private fun frame(command: Int, data: ByteArray) = header(command, data.size) + data.joinToString("") { "%02X".format(it) }

    /** The next command for the reader: a frame with a checksum byte (the SDK computes it again). */
    private fun issue(context: String, frame: String) = ok(JSONObject()
        .put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND")
        .put("CONVERSATION_CONTEXT", context)
        .put("EMV_COMMANDS", JSONArray().put(frame + "00")))

    private fun finished(result: String) = JSONObject().put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED").put("EMV_CONVERSATION_RESULT", result)

    private fun declined(text: String) = finished("TRANSACTION_DECLINED")
        .put("ERROR_MESSAGE_TITLE_TEXT_KEY", "payment_declined_title")
        .put("ERROR_MESSAGE_BODY_TEXT_KEY", text)

    private fun ok(payload: JSONObject) = 200 to JSONObject().put("RESPONSE_CODE", 200).put("PAYLOAD", payload)

    private fun notFound() = 200 to JSONObject().put("RESPONSE_CODE", 404)

    /** Reads a request's JSON body. */
    internal fun body(exchange: HttpExchange): JSONObject =
        exchange.requestBody.readBytes().toString(Charsets.UTF_8).let { if (it.isBlank()) JSONObject() else JSONObject(it) }
}
