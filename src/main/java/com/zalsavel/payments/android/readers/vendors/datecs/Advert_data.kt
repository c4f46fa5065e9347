package com.zalsavel.payments.android.readers.vendors.datecs

import android.util.SparseArray
import com.zalsavel.payments.android.readers.core.ReaderColor

private const val DATECS_MANUFACTURER_ID = 0x59 //89

internal interface AdvertData {
    val color: ReaderColor
    val powerState: ReaderPowerState

    companion object {
        /**
         * A scan without a Datecs manufacturer entry becomes an empty array, so AdvertDataImpl
         * must handle empty input.
         */
        fun wrap(data: SparseArray<ByteArray>?): AdvertData = AdvertDataImpl(data?.get(DATECS_MANUFACTURER_ID) ?: byteArrayOf())
    }
}
