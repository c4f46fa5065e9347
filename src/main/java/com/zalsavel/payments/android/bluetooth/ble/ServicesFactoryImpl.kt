/*
 * Default ServicesFactory: wraps each platform service in a new BleServiceImpl and passes the
 * characteristics factory through unchanged.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattService

internal class ServicesFactoryImpl: ServicesFactory {

    override fun create(service: BluetoothGattService, characteristicsFactory: CharacteristicsFactory): BleService =
        BleServiceImpl(service, characteristicsFactory)

}
