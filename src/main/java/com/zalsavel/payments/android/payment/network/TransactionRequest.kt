/*
 * Declares a chained builder for a transaction request body. Each setter returns the builder so
 * calls can be strung together, and build returns the JSON text. The companion's create hands out
 * a TransactionRequestImpl seeded with app, platform and location data.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.Currency
import java.util.UUID

internal interface TransactionRequest {

    fun reference(reference: TransactionReference): TransactionRequest
    fun localId(id: UUID): TransactionRequest
    fun gratuityAmount(amount: Long): TransactionRequest
    fun protocolState(state: String): TransactionRequest
    fun descriptors(responses: List<ByteArray>): TransactionRequest
    fun responses(responses: List<ByteArray>): TransactionRequest
    fun swipeData(data: ByteArray): TransactionRequest
    fun amount(amount: Long): TransactionRequest
    fun currency(currency: Currency): TransactionRequest
    fun context(context: String): TransactionRequest
    fun identifier(identifier: String): TransactionRequest
    fun installments(installments: Int, cardType: CardType): TransactionRequest
    /**
     * Call after the setters; the result is the serialized body.
     */
    fun build(): String

    companion object {
        /**
         * Callers get the interface type, so the JSONObject-backed implementation stays internal;
         * lastLocation may be null.
         */
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?): TransactionRequest =
                TransactionRequestImpl(appInfo, platformInfo, lastLocation)
    }
}
