/*
 * Full manager for devices with the pinpad. One transport, created lazily, is shared by every
 * reader and scanner it makes. inject must run first: it registers a reader registrar with the
 * readers manager and links the UI locker to transactions. The locker calls back lockUi and
 * unlockUi, which are forwarded to the pinpad wrapper. Each reader gets a capabilities observer
 * that builds scanners through createScanner.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUi
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUiLocker
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerAnalyticsReporter
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.manager.ReadersManager

internal class DatecsReaderTouchV1ManagerImpl(
    override val info: DatecsReaderTouchV1Info,
    private val wrapper: PinpadManagerWrapper,
    private val barcodeScannerManager: BarcodeScannerManager,
    private val analyticsReporter: BarcodeScannerAnalyticsReporter,
    private val eventsLoop: EventsLoop
) : SystemUi, DatecsReaderTouchV1Manager {

    private val uiLocker = SystemUiLocker(this, eventsLoop)

    /**
     * Lazy, so the transport is built only on first use. Every reader and scanner shares this one
     * instance and sees the same states.
     */
    private val transport: ReaderTouchV1Transport by lazy { ReaderTouchV1TransportImpl(eventsLoop, wrapper) }

    override fun inject(readersManager: ReadersManager, transactionsManager: TransactionsManager) {
        readersManager.state.addObserver(
            DatecsReaderRegistrar(info, readersManager, this::createReader),
            eventsLoop
        )
        uiLocker.inject(transactionsManager)
    }

    override fun lockUi() {
        wrapper.lockUi()
    }

    override fun unlockUi() {
        wrapper.unlockUi()
    }

    override fun createReader(): Reader =
        DatecsReaderTouchV1(info.name, eventsLoop, transport).apply {
            state.addObserver(
                TouchReaderCapabilitiesObserver(
                    manager = barcodeScannerManager,
                    factory = ::createScanner
                ),
                eventsLoop
            )
        }

    /**
     * Each call builds a new scanner that subscribes to the shared transport and starts out
     * Disconnected.
     */
    private fun createScanner(): BarcodeScanner = DatecsReaderTouchV1Barcode(
        info.tag,
        analyticsReporter,
        transport,
        eventsLoop,
        BarcodeScanner.State.Disconnected
    )
}
