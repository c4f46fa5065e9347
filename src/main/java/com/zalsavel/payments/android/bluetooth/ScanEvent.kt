package com.zalsavel.payments.android.bluetooth

/**
 * [ScanEvent] contains [ScanResult] and describes scan event type specified in [ScanEventType]
 */
data class ScanEvent(
    val type: ScanEventType,
    val item: ScanResult
)
