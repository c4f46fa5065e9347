/*
 * Builds the JSON body for a transaction request. Root starts with SDK, platform and location
 * data, and setters write amounts, EMV state, reader buffers, context and card options into root.
 * reference, localId and gratuityAmount write into a separate references object. build attaches
 * references under REFERENCES and serializes the whole tree.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.readers.core.network.putBuffer
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import java.util.Currency
import java.util.UUID
import org.json.JSONObject

internal class TransactionRequestImpl(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?) : TransactionRequest {
    private val root = JSONObject().apply {
        putSdkInfo(appInfo)
        putPlatformInfo(platformInfo)
        putLastLocation(lastLocation)
    }

    private val references = JSONObject()

    override fun reference(reference: TransactionReference): TransactionRequest {
        reference.packToObject(references)
        return this
    }

    override fun localId(id: UUID): TransactionRequest {
        references.put("localUUID", id.toString())
        return this
    }

    /**
     * Goes into references, not root, so the gratuity travels inside REFERENCES next to the
     * transaction reference.
     */
    override fun gratuityAmount(amount: Long): TransactionRequest {
        references.putOpt("gratuityAmount", amount)
        return this
    }

    override fun protocolState(state: String): TransactionRequest {
        root.putOpt("EMV_PROTOCOL_STATE", state)
        return this
    }

    override fun descriptors(responses: List<ByteArray>): TransactionRequest {
        // Concatenates all chunks into one array, e.g. [01 02] and [03] give [01 02 03]; an empty
        // list gives an empty array.
        val bytes = responses.fold(byteArrayOf()) { acc, bytes -> acc + bytes }

        root.putBuffer("DESCRIPTORS_RESPONSE", bytes)

        return this
    }

    override fun responses(responses: List<ByteArray>): TransactionRequest {
        // Unlike descriptors, the list is passed whole to a putBuffer overload rather than joined
        // first.
        root.putBuffer("RESPONSE_PAYLOADS", responses)

        return this
    }

    override fun swipeData(data: ByteArray): TransactionRequest {
        root.putBuffer("SWIPE_DATA", data)

        return this
    }

    override fun amount(amount: Long): TransactionRequest {
        root.putOpt("AMOUNT", amount)
        return this
    }


    override fun currency(currency: Currency): TransactionRequest {
        // Stores the ISO 4217 code, e.g. EUR, under a lowercase key, unlike the other root fields.
        root.putOpt("currency", currency.currencyCode)

        return this
    }

    override fun context(context: String): TransactionRequest {
        root.put("CONVERSATION_CONTEXT", context)
        return this
    }

    override fun identifier(identifier: String): TransactionRequest {
        root.put("READER_IDENTIFIER", identifier)
        return this
    }

    override fun installments(installments: Int, cardType: CardType): TransactionRequest {
        // An installment count of 1 or less adds nothing; 3 adds NR_INSTALLMENTS = 3.
        if (installments > 1) {
            root.putOpt("NR_INSTALLMENTS", installments)
        }

        // Only Debit and Credit set ACCOUNT_TYPE; any other card type leaves it absent.
        when (cardType) {
            CardType.Debit -> root.put("ACCOUNT_TYPE", "DEBIT")
            CardType.Credit -> root.put("ACCOUNT_TYPE", "CREDIT")
            else -> Unit
        }

        return this
    }

    override fun build() =
            root
                    .put("REFERENCES", references)
                    .toString()
}
