/*
 * Gives every caller one shared location controller, which adds start and stop to LocationInfo.
 */
package com.zalsavel.payments.android.core

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform

interface LocationInfoController : LocationInfo {

    companion object : (Context) -> LocationInfoController {

        @Volatile
        private var instance: LocationInfoController? = null

        /**
         * Double-checked: the volatile read skips locking once the instance is set, and the check
         * inside synchronized stops two threads from creating two instances. Only the application
         * context is used, and later callers' contexts are ignored.
         */
        override operator fun invoke(context: Context): LocationInfoController = instance ?: synchronized(this) {
            instance
                    ?: LocationInfoImpl(context.applicationContext, Platform.version, Platform.clock, EventsLoop.background).also {
                        instance = it
                    }
        }
    }

    fun start()

    fun stop()
}
