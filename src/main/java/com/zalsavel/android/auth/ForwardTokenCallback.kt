/*
 * Relays the nullable string argument unchanged, including null, to the wrapped callback.
 */
package com.zalsavel.android.auth

internal class ForwardTokenCallback(private val callback: (String?) -> Unit) : (String?) -> Unit {
    override fun invoke(reason: String?) {
        callback(reason)
    }
}
