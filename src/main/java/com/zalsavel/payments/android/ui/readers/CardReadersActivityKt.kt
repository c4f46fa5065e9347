/*
 * Declares a file-private key string for a started-from-payment argument.
 */
package com.zalsavel.payments.android.ui.readers

private const val ARG_STARTED_FROM_PAYMENT = "ARG_STARTED_FROM_PAYMENT"
