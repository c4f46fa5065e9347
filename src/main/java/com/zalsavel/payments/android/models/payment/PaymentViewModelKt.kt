/*
 * Supplies a Log tagged for the payment model, created lazily.
 */
package com.zalsavel.payments.android.models.payment

import com.zalsavel.android.commons.util.Log

val Log.Companion.paymentViewModel: Log by lazy { Log.get("PaymentViewModel") }
