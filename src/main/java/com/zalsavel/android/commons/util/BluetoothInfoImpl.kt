/*
 * Answers Bluetooth queries through the default adapter; when the device has no adapter, results
 * fall back to false or null.
 */
package com.zalsavel.android.commons.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

internal class BluetoothInfoImpl : BluetoothInfo {

    override fun isEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    /**
     * The address is passed straight to the adapter, which rejects malformed hardware addresses
     * with an exception.
     */
    override fun device(address: String): BluetoothDevice? = BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address)
}
