/*
 * Reports a barcode scan to analytics once for each entry into the scanned state. report compares
 * the previous and new scanner states. It dispatches a single Gdp event on a transition from a
 * non-scanned state into BarcodeScanned. The event is tagged with the scanner id and a hard-coded
 * SDK version string.
 */
@file:JvmName("BarcodeScannerAnalyticsReporterKt")

package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner.State
import org.json.JSONObject

private const val DOMAIN = "Peripherals"
private const val SUBDOMAIN = "BarcodeScanner"
private const val PAGE_BACKGROUND = "Background"
private const val ACTION_SCANNED = "Scanned"

private const val KEY_SCANNER_ID = "scannerId"
private const val KEY_SDK_VERSION = "sdkVersion"

internal class BarcodeScannerAnalyticsReporterImpl(
    private val id: String,
    private val analytics: Analytics,
) : BarcodeScannerAnalyticsReporter {
    override fun report(old: State, state: State) {
        // A BarcodeScanned to BarcodeScanned transition is ignored, so a second barcode arriving
        // without an intervening non-scanned state produces no event.
        if (old !is State.BarcodeScanned && state is State.BarcodeScanned) {
            analytics.dispatch(
                Gdp.Event(
                    domain = DOMAIN,
                    subDomain = SUBDOMAIN,
                    page = PAGE_BACKGROUND,
                    action = ACTION_SCANNED,
                    extras = JSONObject().apply {
                        put(KEY_SCANNER_ID, id)
                        put(KEY_SDK_VERSION, "1.14.15")
                    }
                )
            )
        }
    }
}
