/*
 * Private timing constants in seconds: a 40-second scan wait and a 5-second GATT connection
 * timeout.
 */
package com.zalsavel.payments.android.bluetooth.ble

private const val SCAN_WAIT_TIME_SEC = 40L // seconds

private const val GATT_CONNECTION_TIMEOUT_SEC = 5L // seconds
