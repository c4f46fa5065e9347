/*
 * Defines the hook that plans a flush after an event is stored; create builds the job-based
 * scheduler with the given interval.
 */
package com.zalsavel.payments.android.analytics

import android.content.Context
import com.zalsavel.android.commons.util.Platform
import java.util.concurrent.TimeUnit

/**
 * Plans the next flush of the stored analytics events.
 */
interface Scheduler {

    fun schedule()

    companion object {
        // Uses the application context when there is one and falls back to the given context.
        fun create(context: Context, interval: Long, unit: TimeUnit): Scheduler =
            AnalyticsJobScheduler(context.applicationContext ?: context, interval, unit, Platform.version)
    }
}
