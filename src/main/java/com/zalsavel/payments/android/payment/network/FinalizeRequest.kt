/*
 * Builds the JSON text of the request that finishes an approved transaction, through a fluent
 * builder. Each setter returns the builder, and build() returns the body string.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

/**
 * Body of the request that tells the backend an approved transaction is finished.
 */
internal interface FinalizeRequest {

    fun reference(reference: TransactionReference): FinalizeRequest
    fun localId(id: UUID): FinalizeRequest
    fun identifier(identifier: String): FinalizeRequest
    fun build(): String

    companion object {
        /**
         * Creates a new builder seeded with app and platform info and the last known location,
         * which may be null.
         */
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?): FinalizeRequest =
                FinalizeRequestImpl(appInfo, platformInfo, lastLocation)
    }
}
