/*
 * Gives Log a lazily created, shared logger named Transaction.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log

private const val READER_WAITING_TIMEOUT_SEC = 20

val Log.Companion.transaction: Log by lazy { Log.get("Transaction") }
