package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.readers.core.ReaderColor

internal class AdvertDataImpl(data: ByteArray) : AdvertData {
    /**
     * Bits 5-6 of the first byte give the power state. For 0x21, shifting right by 5 gives 1, so
     * PowerOn. Empty data, 2 and 3 all read as PowerOff.
     */
    override val powerState = (if (data.isNotEmpty()) data[0].toInt() shr 5 else 0).let {
        when (it and 0x03) {
            0 -> ReaderPowerState.PowerOff
            1 -> ReaderPowerState.PowerOn
            else -> ReaderPowerState.PowerOff
        }
    }

    /**
     * Empty data falls back to 0x7F rather than 0, so a missing byte maps to Unknown instead of
     * White.
     */
    override val color = (if (data.isNotEmpty()) data[0].toInt() and 0x1F else 0x7F).let {
        when (it) {
            0 -> ReaderColor.White
            1 -> ReaderColor.Black
            2 -> ReaderColor.Ocean
            else -> ReaderColor.Unknown
        }
    }
}
