/*
 * Holds the reader's name and tag, plus whether this device has the Datecs pinpad. create answers
 * that by checking the "vendor.datecs.pinpad" system feature.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context

interface DatecsReaderTouchV1Info {

    val name: String
    val tag: String

    val isDatecsReaderTouchHardware: Boolean

    companion object {
        fun create(context: Context): DatecsReaderTouchV1Info = DatecsReaderTouchV1InfoImpl(
            context.packageManager.hasSystemFeature("vendor.datecs.pinpad")
        )
    }
}
