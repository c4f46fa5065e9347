/*
 * Property masks that combine the read, write and notify flags, plus a check that a value has all
 * the bits of a mask set.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic

private const val CHARACTERISTIC_READ_WRITE = BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE
private const val CHARACTERISTIC_READ_WRITE_NOTIFY = CHARACTERISTIC_READ_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY
private const val CHARACTERISTIC_READ_NOTIFY = BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY

/**
 * Every bit must match. For example, 0x0A (READ or WRITE) isSet PROPERTY_READ is true, but
 * PROPERTY_READ alone isSet CHARACTERISTIC_READ_WRITE is false.
 */
internal fun Int.isSet(flags: Int): Boolean = (this and flags) == flags
