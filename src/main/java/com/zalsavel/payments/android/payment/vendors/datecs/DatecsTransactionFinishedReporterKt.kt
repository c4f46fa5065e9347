/*
 * Adds a shared logger for the transaction finished reporter, created lazily.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.datecsTransactionFinishedReporter: Log by lazy { Log.get("DatecsTransactionFinishedReporter") }
