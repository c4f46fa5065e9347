/*
 * Supplies a fixed tag and display name for the touch reader, plus a hardware flag passed in at
 * construction.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

internal class DatecsReaderTouchV1InfoImpl(private val datecsHardware: Boolean) : DatecsReaderTouchV1Info {
    override val isDatecsReaderTouchHardware: Boolean get() = datecsHardware
    override val tag: String = "zalsaVel Touch"
    override val name: String = "Acme Touch"
}
