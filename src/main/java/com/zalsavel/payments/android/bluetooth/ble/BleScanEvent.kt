/*
 * Holds a timestamp with an optional scan event or an optional exception.
 */
package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.ScanEvent

internal data class BleScanEvent(val timestamp: Long, val event: ScanEvent? = null, val exception: Exception? = null)
