/*
 * Parses backend response JSON into transaction payloads, and gives Response extension functions
 * that pick the right parser for each payload type. Each parser checks its required fields first
 * and throws an IOException naming the missing one. A JSONException from a wrongly typed field is
 * wrapped as an IOException as well, so callers deal with one exception type.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Commands come as hex strings, a list under EMV_COMMANDS and/or one under EMV_COMMAND, in that
 * order. The conversation context is required.
 */
internal class TransactionCommandsPayloadParser : Response.Parser<TransactionCommandsPayload> {

    override fun parse(json: JSONObject) =
            try {
                // The protocol state and the conversation context are both required. Without
                // either one, the whole response is rejected.
                val state: String = json.getStringOrNull("EMV_PROTOCOL_STATE") ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")
                val context: String = json.getStringOrNull("CONVERSATION_CONTEXT") ?: throw IOException("CONVERSATION_CONTEXT field is missed or null")
                // Commands keep the backend's order: every EMV_COMMANDS entry first, then
                // EMV_COMMAND appended last. With neither field present, the list is empty.
                val commands = ArrayList<ParametrisedCommand>()
                if (!json.isNull("EMV_COMMANDS")) {
                    // The text of each array entry is passed to ParametrisedCommand.parse.
                    val all = json.getJSONArray("EMV_COMMANDS")
                    (0 until all.length()).mapTo(commands) { ParametrisedCommand.parse(all.getString(it)) }
                }
                // A missing or JSON-null EMV_COMMAND adds nothing.
                json.getStringOrNull("EMV_COMMAND")?.let { commands.add(ParametrisedCommand.parse(it)) }
                TransactionCommandsPayload(state, context, commands)
            } catch (e: JSONException) {
                // Wrong field types surface as an IOException that keeps the JSON cause.
                throw IOException("Syntax error", e)
            }
}

/**
 * An approved payment. The card payment's id and the amount are required; the EMV and card
 * fields that a payment method doesn't have are empty.
 */
internal class TransactionApprovedPayloadParser : Response.Parser<TransactionApprovedPayload> {

    override fun parse(json: JSONObject) =
            try {
                val uuid: String = json.getStringOrNull("CARD_PAYMENT_UUID") ?: throw IOException("CARD_PAYMENT_UUID field is missed or null")
                // AMOUNT is checked before the constructor call so that its absence gives this
                // named error. Otherwise getLong would throw and the caller would see only a
                // generic syntax error.
                if (json.isNull("AMOUNT")) throw IOException("AMOUNT field is missed or null")
                // Read once because it feeds both maskedPan and cardLastDigits. takeLast(4) of
                // "411111******1234" is "1234". A value shorter than four characters is kept
                // whole.
                val maskedPan = json.optString("MASKED_PAN", "")
                // installmentAmount defaults to the full AMOUNT and nrOfInstallments defaults to
                // 1, so a one-off payment reads as a single installment of the whole amount. A
                // missing REFERENCES object becomes an empty reference with a null id.
                // GRATUITY_AMOUNT stays null when absent.
                TransactionApprovedPayload(
                    cardPaymentUUID = uuid,
                    cardHolderName = json.optString("CARDHOLDER_NAME", ""),
                    cardLastDigits = maskedPan.takeLast(4),
                    cardType = json.optString("CARD_TYPE", ""),
                    amount = json.getLong("AMOUNT"),
                    reference = TransactionReference.unpackFromObject(json.optJSONObject("REFERENCES") ?: JSONObject()),
                    cardPaymentEntryMode = json.optString("CARD_PAYMENT_ENTRY_MODE", ""),
                    maskedPan = maskedPan,
                    panHash = json.optString("PAN_HASH", ""),
                    applicationName = json.optString("APPLICATION_NAME", ""),
                    applicationIdentifier = json.optString("APPLICATION_IDENTIFIER", ""),
                    tvr = json.optString("TVR", ""),
                    tsi = json.optString("TSI", ""),
                    cardIssuingBank = json.optString("CARD_ISSUING_BANK", ""),
                    installmentAmount = json.optLong("INSTALLMENT_AMOUNT", json.getLong("AMOUNT")),
                    nrOfInstallments = json.optInt("NR_INSTALLMENTS", 1),
                    gratuityAmount = if (json.isNull("GRATUITY_AMOUNT")) null else json.getLong("GRATUITY_AMOUNT"),
                    authorizationCode = json.optString("AUTHORIZATION_CODE", ""),
                    mxFiid = json.optString("MX_FIID", ""),
                    mxCardType = json.optString("MX_CARD_TYPE", ""),
                    cardholderVerificationMethod = json.optString("CARDHOLDER_VERIFICATION_METHOD", "")
                )
            } catch (e: JSONException) {
                // A wrongly typed field, such as AMOUNT holding text, is rethrown here as an
                // IOException.
                throw IOException("Syntax error", e)
            }
}

/**
 * Reads only the card payment id that the backend returns for a submitted signature.
 */
internal class SignaturePayloadParser : Response.Parser<SignaturePayload> {

    override fun parse(json: JSONObject) =
            try {
                SignaturePayload(json.getStringOrNull("CARD_PAYMENT_UUID") ?: throw IOException("CARD_PAYMENT_UUID field is missed or null"))
            } catch (e: JSONException) {
                throw IOException("Syntax error", e)
            }
}

/**
 * Each of these extensions runs Response.payload with a new parser of the matching type.
 */
internal fun Response.toTransactionPayload(): TransactionPayload = payload(TransactionPayloadParser())

internal fun Response.toTransactionDeclinedPayload(): TransactionDeclinedPayload = payload(TransactionDeclinedPayloadParser())

internal fun Response.toTransactionCommandsPayload(): TransactionCommandsPayload = payload(TransactionCommandsPayloadParser())

internal fun Response.toTransactionApprovedPayload(): TransactionApprovedPayload = payload(TransactionApprovedPayloadParser())

internal fun Response.toSignaturePayload(): SignaturePayload = payload(SignaturePayloadParser())

/**
 * Delegates to withCardPaymentUUID to get a payload that carries the given card payment id.
 */
internal fun TransactionApprovedPayload.updateCardPaymentUUID(cardPaymentUUID: String): TransactionApprovedPayload =
        withCardPaymentUUID(cardPaymentUUID)
