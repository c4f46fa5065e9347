/*
 * Wraps the vendor pinpad manager. It opens a socket within a timeout, which may return null, and
 * toggles the UI lock.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import java.util.concurrent.TimeUnit

internal interface PinpadManagerWrapper {
    fun openPinpad(timeout: Long, timeUnit: TimeUnit): PinpadSocket?
    fun lockUi()
    fun unlockUi()
}
