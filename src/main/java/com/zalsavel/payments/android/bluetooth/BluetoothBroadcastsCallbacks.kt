/*
 * Receives the Bluetooth events that BluetoothBroadcastsReceiverImpl decodes from system
 * broadcasts, identified by device address where a device is involved.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice

interface BluetoothBroadcastsCallbacks {
    fun onScanFinished()
    fun onServicesDiscovered(address: String)
    fun onBluetoothTurningOff()
    fun onBluetoothTurningOn()
    fun onDeviceFound(device: BluetoothDevice, name: String?, rssi: Short?)
    fun onBondStateChanged(address: String, state: Int)
    fun onLinkStateChanged(address: String, state: Int)
}
