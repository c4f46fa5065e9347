/*
 * Builds the JSON text of the request that sends the cardholder's signature to the backend. The
 * body is tied to the transaction by its reference, local id and identifier, and it also carries
 * the current protocol state. Each setter returns the builder, and build() returns the string.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

/**
 * Body of the request that sends the cardholder's signature to the backend.
 */
internal interface SignatureRequest {

    fun reference(reference: TransactionReference): SignatureRequest
    fun localId(id: UUID): SignatureRequest
    fun signature(signature: Signature): SignatureRequest
    /**
     * The EMV protocol state string to send along with the signature.
     */
    fun protocolState(state: String): SignatureRequest
    fun identifier(identifier: String): SignatureRequest
    fun build(): String

    companion object {
        /**
         * Creates a new builder seeded with app and platform info and the last known location,
         * which may be null.
         */
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?): SignatureRequest =
                SignatureRequestImpl(appInfo, platformInfo, lastLocation)
    }
}
