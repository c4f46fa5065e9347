/*
 * Contract for checking whether Bluetooth is on and resolving devices by address.
 */
package com.zalsavel.android.commons.util

import android.bluetooth.BluetoothDevice

interface BluetoothInfo {
    fun device(address: String): BluetoothDevice?
    fun isEnabled(): Boolean
}
