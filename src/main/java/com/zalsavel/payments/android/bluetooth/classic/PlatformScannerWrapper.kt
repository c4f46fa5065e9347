/*
 * Start and stop controls for a platform scanner; start reports its outcome as a Boolean.
 */
package com.zalsavel.payments.android.bluetooth.classic

internal interface PlatformScannerWrapper {

    fun start(): Boolean

    fun stop()
}
