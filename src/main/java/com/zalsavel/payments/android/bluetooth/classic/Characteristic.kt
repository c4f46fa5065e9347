/*
 * Provides the child logger for classic characteristic messages, created on first access, plus
 * private link-wait, connection-state, scanner-timeout and buffer-size constants.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.bluetooth

internal val Log.Companion.bluetoothClassicCharacteristic: Log by lazy {
    Log.bluetooth.get("ClassicCharacteristic")
}

private const val LINK_DOWN_AWAIT_TIME_SEC = 10L
private const val CONNECTION_STATE_CONNECTING = 0
private const val CONNECTION_STATE_CONNECTED = 1
private const val CONNECTION_STATE_CLOSED = 2
private const val SCANNER_AWAIT_TIMEOUT_SEC = 1L
private const val BUFFER_SIZE = 64
