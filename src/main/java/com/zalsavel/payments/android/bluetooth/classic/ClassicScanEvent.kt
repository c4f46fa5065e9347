/*
 * Holds a scan event, an exception, or both, each defaulting to null.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.ScanEvent

internal data class ClassicScanEvent(val event: ScanEvent? = null, val exception: Exception? = null)
