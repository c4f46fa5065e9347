/*
 * Classic characteristic that supports streamed reads and writes and receives link state changes.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic

internal interface ClassicCharacteristic : StreamableCharacteristic, WritableCharacteristic {
    fun onLinkStateChanged(state: Int)
}
