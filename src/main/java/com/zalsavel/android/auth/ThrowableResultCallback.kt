/*
 * Error callback that converts the throwable with asResult() and forwards it to the wrapped
 * callback.
 */
package com.zalsavel.android.auth

internal class ThrowableResultCallback<T>(private val callback: (Result<T>) -> Unit) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback(it.asResult())
    }
}
