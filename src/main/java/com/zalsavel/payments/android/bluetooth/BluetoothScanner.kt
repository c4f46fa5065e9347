package com.zalsavel.payments.android.bluetooth

import java.io.Closeable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** Sequentially returns Bluetooth scanning results. Execution is blocking. */
interface BluetoothScanner : Closeable {
    /**
     * Blocks until the next scan event with no time limit; null once the scan has ended.
     */
    fun next(): ScanEvent?

    /**
     * Throws TimeoutException when no event arrives within the given time.
     */
    @Throws(TimeoutException::class)
    fun next(timeout: Long, timeUnit: TimeUnit): ScanEvent?
}
