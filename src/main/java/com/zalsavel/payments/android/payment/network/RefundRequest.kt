/*
 * Builds the JSON text of a refund request through a fluent builder. The amount, the card payment
 * id and the app's reference go in, and build() returns the body string.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.TransactionReference

/**
 * Body of the request that refunds a card payment.
 */
internal interface RefundRequest {

    fun amount(amount: Long): RefundRequest
    fun cardPaymentUuid(id: String): RefundRequest
    fun reference(reference: TransactionReference): RefundRequest
    fun build(): String

    companion object {
        /**
         * Creates a new builder seeded with app and platform info and the last known location,
         * which may be null.
         */
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?): RefundRequest =
                RefundRequestImpl(appInfo, platformInfo, lastLocation)
    }
}
