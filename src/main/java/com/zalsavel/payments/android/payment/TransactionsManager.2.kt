package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

/**
 * Same value as the default cap in TransactionsManagerImpl.
 */
private const val MAX_FINISHED_TRANSACTIONS = 1

internal val Log.Companion.TransactionsManager by lazy { Log.get("TransactionsManager") }

/**
 * Lazy, so the loop is only created on first use.
 */
internal val transactionsEventsLoop = lazy { EventsLoop.create("transactions") }
