package com.zalsavel.payments.android.bluetooth

import android.content.Context

/** Handles Bluetooth broadcast messages.
 * Uses a [BluetoothBroadcastsCallbacks] for message callbacks.
 * */
interface BluetoothBroadcastsReceiver {

    /**
     * Lets callers write BluetoothBroadcastsReceiver() to get the default implementation.
     */
    companion object { operator fun invoke(): BluetoothBroadcastsReceiver = BluetoothBroadcastsReceiverImpl() }

    /**
     * Only the first registration takes effect until unregister is called.
     */
    fun register(context: Context, callbacks: BluetoothBroadcastsCallbacks)
    fun unregister(context: Context)
}
