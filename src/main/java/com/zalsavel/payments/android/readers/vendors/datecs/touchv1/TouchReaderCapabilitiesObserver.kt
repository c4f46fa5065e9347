/*
 * Adds a barcode scanner to the scanner manager when a reader reaches Configured with barcode
 * support. Other states, and readers without that capability, are ignored.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager.Action.AddBarcodeScanner
import com.zalsavel.payments.android.readers.core.ReaderState

internal class TouchReaderCapabilitiesObserver(
        private val manager: BarcodeScannerManager,
        private val factory: () -> BarcodeScanner
) : StateObserver<ReaderState> {
    override fun onNext(state: ReaderState) {
        when (state) {
            is ReaderState.Configured -> when {
                // The factory runs only when an action is sent, and each such Configured state
                // sends another AddBarcodeScanner.
                state.info.capabilities.hasBarcodeScanner -> AddBarcodeScanner(factory())
                else -> null
            }?.let(manager::action)
            else -> Unit
        }
    }
}
