/*
 * Wraps a refunds callback so that every success or failure reaches the wrapped callback through
 * the events loop.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.commons.thread.EventsLoop

/**
 * Hands each result to [callback] on [eventsLoop], whatever thread produced it.
 */
internal class CallbackWrapper<in T, in E>(
    private val eventsLoop: EventsLoop,
    private val callback: RefundsManager.Callback<T, E>
) : RefundsManager.Callback<T, E> {

    /**
     * The result is handed to eventsLoop.post instead of being passed straight to callback.
     * Failures go the same way.
     */
    override fun onSuccess(payload: T) = eventsLoop.post { callback.onSuccess(payload) }

    override fun onFailure(reason: E) = eventsLoop.post { callback.onFailure(reason) }
}
