/*
 * Defines the authorizer's log channel under the transaction log, and the online PIN context code.
 */
@file:JvmName("ReaderTransactionAuthorizerKt")

package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log

val Log.Companion.readerTransactionAuthorizer: Log by lazy { Log.transaction["ReaderTransactionAuthorizer"] }

internal const val ONLINE_PIN_CONTEXT = "op"
