/*
 * Error callback that ignores the throwable and invokes the wrapped callback with null.
 */
package com.zalsavel.android.auth

internal class NullErrorCallback<T>(private val callback: (T?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(dontCare: Throwable) {
        callback(null)
    }
}
