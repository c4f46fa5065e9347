/*
 * Builds the library's ScanResult either from a platform le.ScanResult or from a device, RSSI and
 * parsed AdvertData. Both constructors fill the same fields, falling back to values from the
 * BluetoothDevice where advertised data is absent.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.util.SparseArray
import com.zalsavel.payments.android.bluetooth.ScanResult
import java.util.UUID
import android.bluetooth.le.ScanResult as AndroidScanResult

internal class ScanResultImpl: ScanResult {

    override val address: String
    override val rssi: Short
    override val name: String?
    override val bluetoothClass: BluetoothClass?
    override val manufacturerData: SparseArray<ByteArray>
    override val services: List<UUID>

    /**
     * Prefers the advertised name over BluetoothDevice.name. A missing scan record yields an empty
     * SparseArray and an empty service list. A missing device or address throws
     * IllegalArgumentException.
     */
    constructor(record: AndroidScanResult) {
        this.name = record.scanRecord?.deviceName ?: record.device?.name
        this.address = record.device?.address ?: throw IllegalArgumentException()
        // toShort keeps only the low 16 bits of the platform Int.
        this.rssi = record.rssi.toShort()
        // Reached only with a non-null device, because a null device makes the address line throw.
        this.bluetoothClass = record.device.bluetoothClass
        this.manufacturerData = record.scanRecord?.manufacturerSpecificData ?: SparseArray()
        this.services = record.scanRecord?.serviceUuids?.map { it.uuid } ?: emptyList()
    }

    constructor(device: BluetoothDevice, rssi: Short, scanData: AdvertData) {
        // The name falls back from the complete name to the short name to BluetoothDevice.name.
        this.name = scanData.completeName ?: scanData.shortName ?: device.name
        this.address = device.address
        this.rssi = rssi
        this.bluetoothClass = device.bluetoothClass
        this.manufacturerData = scanData.manufacturerData
        this.services = scanData.services
    }
}
