/*
 * Error callback that discards the throwable and passes null to the wrapped callback.
 */
package com.zalsavel.android.auth

internal class DropErrorCallback<T>(private val callback: (T?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(dontCare: Throwable) {
        callback(null)
    }
}
