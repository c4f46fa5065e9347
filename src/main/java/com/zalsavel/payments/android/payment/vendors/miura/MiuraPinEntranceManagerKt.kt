/*
 * Context value that makes the PIN manager run commands one at a time.
 */
package com.zalsavel.payments.android.payment.vendors.miura

internal const val CONTEXT_ONLINE_PIN = "onlinePin"
