/*
 * Contract for turning a scanner's state transitions into analytics events; create binds the
 * scanner id and Analytics sink to the default implementation.
 */
package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner.State

internal interface BarcodeScannerAnalyticsReporter {
    fun report(old: State, state: State)
    companion object {
        fun create(
            id: String,
            analytics: Analytics
        ): BarcodeScannerAnalyticsReporter = BarcodeScannerAnalyticsReporterImpl(id, analytics)
    }
}
