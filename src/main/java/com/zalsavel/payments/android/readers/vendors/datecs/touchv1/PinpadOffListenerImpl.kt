/*
 * Listens for pinpad status broadcasts. It registers itself as soon as it is constructed and calls
 * back when the status becomes zero.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

internal class PinpadOffListenerImpl(context: Context, private val onTurnedOff: () -> Unit) : BroadcastReceiver(), PinpadOffListener {
    init {
        context.registerReceiver(this, IntentFilter("android.intent.action.PINPAD_STATUS_CHANGED"))
    }

    /**
     * Other actions, and intents without a status extra (read as Integer.MAX_VALUE), are ignored.
     * On zero the receiver unregisters itself before calling back, so later broadcasts no longer
     * reach it.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        when {
            intent?.action != "android.intent.action.PINPAD_STATUS_CHANGED" -> Unit
            intent?.getIntExtra("status", Integer.MAX_VALUE) == 0 -> {
                context.unregisterReceiver(this)
                onTurnedOff()
            }
        }
    }
}
