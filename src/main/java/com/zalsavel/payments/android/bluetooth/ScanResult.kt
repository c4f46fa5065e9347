package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothClass
import android.util.SparseArray

import java.util.UUID

/**
 * Interface which represents result of Bluetooth device scanning
 */
interface ScanResult {

    /**
     * Bluetooth device address
     */
    val address: String

    /**
     * Bluetooth device class
     */
    val bluetoothClass: BluetoothClass?

    /**
     * List of services available on Bluetooth device
     */
    val services: List<UUID>

    /**
     * Name of Bluetooth device
     */
    val name: String?

    /**
     * RSSI of Bluetooth device
     */
    val rssi: Short

    /**
     * Map containing information about manufacturers
     */
    val manufacturerData: SparseArray<ByteArray>?

}
