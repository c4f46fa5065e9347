/*
 * Lets several readers share one upstream source that delivers chunks asynchronously. read() asks
 * fetchData for a chunk when none is pending, then blocks until push(), error() or close()
 * signals. Push and error clear the pending flag, so every reader waiting on one request gets the
 * same chunk. A stored error is thrown on every later read, and after close() reads return null.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class SharedBuffer(
        private val fetchData: (DataBuffer) -> Unit) : DataBuffer {

    private val lock = ReentrantLock()

    private val dataArrived = lock.newCondition()

    private var dataRequested: Boolean = false
    private var data: DataChunk? = null

    private var error: Throwable? = null

    private var isClosed: Boolean = false

    private val readers = ArrayList<BufferReader>()

    override fun push(data: ByteArray, offset: Int, size: Int) {
        lock.withLock {
            this.dataRequested = false
            // The bytes are copied, so the caller may reuse its array once push returns.
            this.data = DataChunk.wrap(data.copyOfRange(offset, offset + size))
            dataArrived.signalAll()
        }
    }

    override fun error(error: Throwable) {
        lock.withLock {
            this.dataRequested = false
            this.error = error
            dataArrived.signalAll()
        }
    }

    override fun newReader(): BufferReader {
        lock.withLock {
            return object : BufferReader {}.also {
                readers.add(it)
            }
        }
    }

    override fun closeReader(reader: BufferReader): Boolean {
        lock.withLock {
            return readers.remove(reader)
        }
    }

    override fun read(reader: BufferReader): DataChunk? {
        lock.withLock {
            if (isClosed) return null

            // Ask for a fresh chunk unless one is already on its way
            if (!dataRequested && error == null) {
                this.data = null
                dataRequested = true
                fetchData(this)
            }

            // A reader that arrives while another reader's request is pending waits for that same
            // chunk instead of fetching again.
            if (dataRequested) {
                dataArrived.await()
            }

            if (isClosed) return null
            if (error != null) {
                throw IOException("Can't reader data", error)
            }

            return data
        }
    }

    override fun close() {
        lock.withLock {
            isClosed = true
            dataArrived.signalAll()
        }
    }
}
