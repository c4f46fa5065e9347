/*
 * Error callback that converts the throwable with asResult() and passes it on to the wrapped
 * callback.
 */
package com.zalsavel.android.auth

internal class ErrorResultCallback<T>(private val callback: (Result<T>) -> Unit) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback(it.asResult())
    }
}
