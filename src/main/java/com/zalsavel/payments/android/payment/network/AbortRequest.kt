/*
 * Builds the JSON text of an abort request through a fluent builder. Each setter returns the
 * builder so calls can chain, and build() returns the body string.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

/**
 * Body of the request that tells the backend a transaction was aborted.
 */
internal interface AbortRequest {

    fun reference(reference: TransactionReference): AbortRequest
    fun localId(id: UUID): AbortRequest
    fun identifier(identifier: String): AbortRequest
    /**
     * The abort reason as free text, sent with the body.
     */
    fun reason(reason: String): AbortRequest
    fun build(): String

    companion object {
        /**
         * Creates a new builder seeded with app and platform info and the last known location,
         * which may be null.
         */
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?): AbortRequest =
                AbortRequestImpl(appInfo, platformInfo, lastLocation)
    }
}
