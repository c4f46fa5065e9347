/*
 * Holds the default write MTU shared by the characteristic factories.
 */
package com.zalsavel.payments.android.bluetooth.ble

internal const val DEFAULT_WRITE_MTU = 20 // bytes
