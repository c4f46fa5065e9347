/*
 * Contract for monotonic clocks, kept separate from wall-clock time.
 */
package com.zalsavel.android.commons.util

interface PlatformClock {
    fun getUptimeMillis(): Long
    fun getTimeMillis(): Long
    fun getTimeNanos(): Long
}
