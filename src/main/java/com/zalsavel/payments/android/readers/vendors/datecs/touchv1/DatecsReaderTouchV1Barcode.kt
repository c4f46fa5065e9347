/*
 * Turns the shared reader transport's state stream into barcode scanner states. The constructor
 * subscribes to the transport on the given events loop. onNext maps transport Disconnected and
 * Ready to scanner Disconnected and Connected. A received response carrying a scanned barcode
 * yields BarcodeScanned and then Connected straight away. The mutate callback given to
 * MutableState sends old and new states to analytics.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerAnalyticsReporter
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toBarcode

internal class DatecsReaderTouchV1Barcode(
    override val id: String,
    private val analyticsReporter: BarcodeScannerAnalyticsReporter,
    transport: ReaderTouchV1Transport,
    eventsLoop: EventsLoop,
    initialState: BarcodeScanner.State = BarcodeScanner.State.Disconnected
) : StateObserver<ReaderTouchV1Transport.State>, BarcodeScanner {

    override val state: MutableState<BarcodeScanner.State> = MutableState.create(initialState, ::mutate)

    init {
        transport.state.addObserver(this, eventsLoop)
    }

    override fun onNext(state: ReaderTouchV1Transport.State) {
        // Other transport states, and Received responses with any other command, leave the scanner
        // state unchanged.
        when {
            state is ReaderTouchV1Transport.State.Disconnected ->
                this.state.update { BarcodeScanner.State.Disconnected }
            state is ReaderTouchV1Transport.State.Ready ->
                this.state.update { BarcodeScanner.State.Connected }
            // 1285 is the command carrying a scanned barcode
            state is ReaderTouchV1Transport.State.Received && state.response.command == 1285 -> {
                this.state.update { BarcodeScanner.State.BarcodeScanned(state.response.toBarcode()) }
                // After scanning finished state resets to connect
                this.state.update { BarcodeScanner.State.Connected }
            }
        }
    }

    /**
     * Receives each old and new state pair and passes it unchanged to the analytics reporter.
     */
    private fun mutate(old: BarcodeScanner.State, state: BarcodeScanner.State) {
        analyticsReporter.report(old, state)
    }
}
