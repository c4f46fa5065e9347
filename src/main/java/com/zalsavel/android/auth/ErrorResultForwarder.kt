/*
 * Forwards each throwable to the wrapped Result callback after converting it with asResult().
 */
package com.zalsavel.android.auth

internal class ErrorResultForwarder<T>(private val callback: (Result<T>) -> Unit) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback(it.asResult())
    }
}
