/*
 * Reads monotonic clocks. Uptime pauses in deep sleep, while elapsed realtime keeps counting
 * through it.
 */
package com.zalsavel.android.commons.util

import android.os.SystemClock

class PlatformClockImpl : PlatformClock {

    override fun getUptimeMillis(): Long = SystemClock.uptimeMillis()

    override fun getTimeMillis(): Long = SystemClock.elapsedRealtime()

    override fun getTimeNanos(): Long = SystemClock.elapsedRealtimeNanos()
}
