/*
 * Turns a platform BluetoothGattService into a BleService, using the given CharacteristicsFactory.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattService

internal interface ServicesFactory {
    fun create(service: BluetoothGattService, characteristicsFactory: CharacteristicsFactory): BleService
}
