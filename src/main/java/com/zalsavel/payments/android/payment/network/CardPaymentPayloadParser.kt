/*
 * Turns a JSON body from the refunds backend into a CardPaymentPayload, or into null when the
 * payment belongs to another reference. Every malformed or incomplete body surfaces as an
 * IOException, so callers handle a single exception type.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload
import java.io.IOException
import java.util.Currency
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Reads the card payment the refunds backend found for [referenceId]: cardPaymentUUID and amount
 * are required, timestamp (epoch milliseconds), cardLastDigits and cardType optional. Amounts are
 * in the merchant's [currency]. A payment filed under another apiReference is not this one, so it
 * reads as none (null).
 */
internal class CardPaymentPayloadParser(private val currency: Currency, private val referenceId: String) {

    fun parse(body: String): CardPaymentPayload? =
        try {
            // A body that parses to something other than an object, such as an array or a bare
            // string, is rejected as invalid.
            val json = JSONTokener(body).nextValue() as? JSONObject ?: throw IOException("Invalid response [$body]")
            // Only a differing apiReference yields null: "A1" checked against referenceId "B2"
            // gives null. A missing or JSON-null apiReference is accepted as this payment.
            if (!json.isNull("apiReference") && json.getString("apiReference") != referenceId) {
                null
            } else {
                // The required fields throw their own named IOException. The date stays null when
                // timestamp is absent.
                CardPaymentPayload(
                    cardPaymentUUID = json.getStringOrNull("cardPaymentUUID") ?: throw IOException("cardPaymentUUID field is missed or null"),
                    amount = if (json.isNull("amount")) throw IOException("amount field is missed or null") else json.getLong("amount"),
                    currency = currency,
                    date = if (json.isNull("timestamp")) null else Date(json.getLong("timestamp")),
                    cardLastDigits = json.getStringOrNull("cardLastDigits"),
                    cardType = json.getStringOrNull("cardType")
                )
            }
        } catch (e: JSONException) {
            // A wrong type, such as amount holding text, ends up here as a JSONException and is
            // rethrown as an IOException with the cause kept.
            throw IOException("Syntax error", e)
        }
}
