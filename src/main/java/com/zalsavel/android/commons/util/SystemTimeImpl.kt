/*
 * Reads the wall clock on every access, so the value can jump if the system time changes.
 */
package com.zalsavel.android.commons.util

class SystemTimeImpl : SystemTime {
    override val current : Long
        get() = System.currentTimeMillis()
}
