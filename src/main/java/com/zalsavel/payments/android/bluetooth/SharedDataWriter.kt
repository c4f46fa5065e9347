/*
 * Serialises concurrent writes through one write callback, splitting each chunk into pieces of at
 * most mtu bytes. Each write() takes a ticket and proceeds only when currentTicket reaches it, so
 * chunks go out whole and in arrival order under a fair lock. When the callback reports failure,
 * the writer waits up to 10 seconds for verify(), error() or close() before sending the next
 * piece. A timeout there is stored as the error.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class SharedDataWriter(
        private val write: (DataWriter, DataChunk, Int, Int) -> Boolean
) : DataWriter {
    private val lock = ReentrantLock(true)
    private val ready = lock.newCondition()

    private var isClosed: Boolean = false
    private var error: Throwable? = null

    // Tickets keep concurrent writers in arrival order
    private var currentTicket = 0
    private var nextTicket = 0

    override fun write(data: DataChunk, mtu: Int) = lock.withLock {
        val ticket = nextTicket

        // Ticket counters wrap from Int.MAX_VALUE to 0 instead of overflowing to a negative value.
        nextTicket = if (ticket != Int.MAX_VALUE) ticket + 1
        else 0

        var offset = 0

        while (!isClosed) {
            if (error != null) {
                throw IOException("Can't write data.", error)
            } else if (ticket == currentTicket) {
                if (offset == data.size) {
                    currentTicket =
                            if (currentTicket != Int.MAX_VALUE) currentTicket + 1
                            else 0
                    ready.signalAll()
                    break
                }

                // For example, a 50-byte chunk with mtu 20 is sent as the ranges 0 to 20, 20 to 40
                // and 40 to 50.
                val length = minOf(mtu, data.size - offset)
                val isSuccess = write(this, data, offset, offset + length)
                offset += length

                if (!isSuccess && !ready.await(10L, TimeUnit.SECONDS)) {
                    error = TimeoutException()
                    ready.signalAll()
                }
            } else {
                if (!ready.await(10L, TimeUnit.SECONDS)) {
                    error = TimeoutException()
                    ready.signalAll()
                }
            }
        }
    }

    override fun error(error: Throwable) = lock.withLock {
        this.error = error
        ready.signalAll()
    }

    override fun verify() = lock.withLock {
        ready.signalAll()
    }

    override fun close() = lock.withLock {
        isClosed = true
        ready.signalAll()
    }
}
