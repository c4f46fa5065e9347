package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.thread.EventsLoop

import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Lock used to protect the connection between reader and the client sdk.
 *
 * Makes sure that only one client sdk instance can be wired to the same reader simultaneously.
 */
internal interface ConnectionLock {

    /**
     * The default events loop is the shared Bluetooth one, so locks created without an explicit
     * loop all run on the same thread.
     */
    companion object {
        /**
         * Creates ConnectionLock instance.
         *
         * @param address Bluetooth address of the reader that needs to be locked.
         * @param bluetooth Bluetooth controller.
         * @param eventsLoop Thread that ConnectionLock will work in.
         */
        fun create(
            address: String,
            bluetooth: BluetoothController,
            eventsLoop: EventsLoop = Bluetooth.eventsLoop
        ): ConnectionLock = ConnectionLockImpl(address, bluetooth, eventsLoop)
    }

    /**
     * Acquires LINK over the connection to reader.
     *
     * @param timeout The maximum time to wait
     * @param unit The time unit of the timeout argument
     * @return true if lock was acquired successfully, false - otherwise
     */
    @Throws(IOException::class)
    fun lock(timeout: Long, unit: TimeUnit): Boolean

    /**
     * Releases LINK over the connection to reader.
     */
    fun unlock()

}
