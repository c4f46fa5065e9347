/*
 * Maps reader update stages to notification builders: updating with a progress value, booting, and
 * success. The companion builds ReaderUpdateNotificationFactory from the context, the Datecs Touch
 * V1 reader info and the current platform version.
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Info

internal interface NotificationFactory {

    fun create(type: Type): NotificationBuilder

    sealed class Type {
        class ReaderUpdating(val progress: Int) : Type()
        object ReaderBooting : Type()
        object UpdateSuccess : Type()
    }

    companion object {
        fun create(context: Context): NotificationFactory {
            val info = DatecsReaderTouchV1Info.create(context)
            return ReaderUpdateNotificationFactory(context, info, Platform.version)
        }
    }
}
