/*
 * Wraps a discovered classic device and its signal strength as the common scan result, copying
 * name, address and device class when it is built.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.util.SparseArray
import com.zalsavel.payments.android.bluetooth.ScanResult
import java.util.UUID

internal class ClassicBluetoothScanResult(device: BluetoothDevice, override val rssi: Short) : ScanResult {

    override val name: String? = device.name

    override val address: String = device.address

    /**
     * Classic discovery supplies no service UUIDs or manufacturer data here, so both stay empty.
     */
    override val services: List<UUID> = listOf()

    override val manufacturerData: SparseArray<ByteArray>? = SparseArray()

    override val bluetoothClass: BluetoothClass? = device.bluetoothClass
}
