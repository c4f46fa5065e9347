/*
 * Converts each received throwable with asResult() and hands that Result to the wrapped callback.
 */
package com.zalsavel.android.auth

internal class ForwardThrowableAsResult<T>(private val callback: (Result<T>) -> Unit) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback(it.asResult())
    }
}
