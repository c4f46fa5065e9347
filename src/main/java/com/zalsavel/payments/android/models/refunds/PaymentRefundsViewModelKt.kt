/*
 * Gives Log's companion an extension property returning one shared Log tagged
 * "PaymentRefundsViewModel".
 */
package com.zalsavel.payments.android.models.refunds

import com.zalsavel.android.commons.util.Log

/**
 * Kotlin's default lazy is synchronized, so Log.get runs once, on first read, and later reads
 * reuse that instance.
 */
private val paymentRefundsViewModelDelegate = lazy { Log.get("PaymentRefundsViewModel") }

/**
 * Get Log instance tagged "PaymentRefundsViewModel".
 */
val Log.Companion.paymentRefundsViewModel: Log get() = paymentRefundsViewModelDelegate.value
