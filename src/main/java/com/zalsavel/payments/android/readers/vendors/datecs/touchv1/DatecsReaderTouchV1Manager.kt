/*
 * Entry point for the Datecs touch reader. It exposes its info, an inject step that connects it to
 * readers and transactions, and a reader factory. create checks the hardware first. If the pinpad
 * feature is present, it builds the full manager around the vendor pinpad manager. Otherwise it
 * returns a stub that registers nothing.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerAnalyticsReporter
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.manager.ReadersManager

interface DatecsReaderTouchV1Manager {

    val info: DatecsReaderTouchV1Info

    fun inject(readersManager: ReadersManager, transactionsManager: TransactionsManager)

    fun createReader(): Reader

    companion object {

        fun create(
            context: Context,
            analytics: Analytics,
            barcodeScannerManager: BarcodeScannerManager,
            eventsLoop: EventsLoop
        ): DatecsReaderTouchV1Manager {
            val info = DatecsReaderTouchV1Info.create(context)
            // The vendor PinpadManager is only obtained on hardware that reports the feature.
            // Elsewhere the stub is returned, and its createReader throws.
            return if (info.isDatecsReaderTouchHardware) {
                val pinpadManager = com.android.pinpad.PinpadManager.getInstance(context)
                DatecsReaderTouchV1ManagerImpl(
                    info,
                    PinpadManagerWrapperImpl(pinpadManager, context, Platform.clock),
                    barcodeScannerManager,
                    BarcodeScannerAnalyticsReporter.create(info.tag, analytics),
                    eventsLoop
                )
            } else {
                DatecsReaderTouchV1ManagerNotSupportedHardImpl(info)
            }
        }
    }
}
