/*
 * Adapts a lambda to Handler.Callback; returning true marks the message handled.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Handler
import android.os.Message

private class MessageHandlerCallback(private val callback: (Message) -> Boolean) : Handler.Callback {
    override fun handleMessage(message: Message): Boolean = callback(message)
}
