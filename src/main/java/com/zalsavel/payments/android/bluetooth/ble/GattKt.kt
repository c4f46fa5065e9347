/*
 * Shared GATT helpers: a UUID constant, a 5,000 ms initial connection timeout, lazily built child
 * loggers for the GATT and GATT wrapper code, and a mapping from BluetoothProfile connection-state
 * ints to readable labels.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothProfile
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.bluetooth
import java.util.UUID

internal val NOTIFICATIONS_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

internal const val INITIAL_CONNECTION_TIMEOUT_MILLIS = 5_000L

/**
 * Each delegate builds its logger on first access and reuses it afterwards.
 */
internal val Log.Companion.bluetoothGatt: Log by lazy { Log.bluetooth["Gatt"] }
internal val Log.Companion.bluetoothGattWrapper: Log by lazy { Log.bluetooth["GattWrapper"] }

/**
 * Ints other than the four BluetoothProfile states map to STATE_UNKNOWN.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun Int.toConnectionStatus(): String =
    when (this) {
        BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED "
        BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING "
        BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING "
        BluetoothProfile.STATE_DISCONNECTED -> "STATE_DISCONNECTED "
        else -> "STATE_UNKNOWN"
    }
