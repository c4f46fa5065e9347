/*
 * Holds the backend paths for card payment lookup and refundability, the finished-refund cap, and
 * a lazily created RefundsManager logger.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.commons.util.Log

internal const val URL_SUN_READ_CARD_PAYMENT = "resources/payment/card"

internal const val URL_SUN_CHECK_REFUNDABLE_CARD_PAYMENT = "resources/payment/card/refundable"

internal const val MAX_FINISHED_REFUNDS = 1

internal val Log.Companion.refundsManager: Log by lazy {
    Log.get("RefundsManager")
}
