package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log

/**
 * Created on first access, so the named logger is only looked up once something logs through it.
 */
private val readerTransactionValidatorDelegate = lazy { Log.transaction.get("ReaderTransactionValidator") }

val Log.Companion.readerTransactionValidator : Log
    get() = readerTransactionValidatorDelegate.value
