/*
 * Turns one classic Bluetooth socket into shared reader and writer streams with reference
 * counting. The first stream handed out starts a worker thread that connects under the shared
 * connection lock, moves the state to started, wakes any waiters, then copies socket input into a
 * round buffer until end of stream. Readers and writers block until that attempt ends. When the
 * last stream closes, or close is called, the buffer, writer and socket are closed, and the worker
 * ends by marking the state closed and calling onClosed.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothSocket
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.BufferReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.bluetooth.RoundBuffer
import com.zalsavel.payments.android.bluetooth.SharedDataWriter
import com.zalsavel.payments.android.core.DataChunk
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class BluetoothClassicConnection(private val connectionLock: ConnectionLock,
                                          private val deviceTag: String,
                                          private val socket: BluetoothSocket,
                                          private val onConnected: () -> Unit,
                                          private val onClosed: () -> Unit,
                                          private val canTryConnect: () -> Boolean,
                                          private val logger: Log) : CharacteristicStreams {

    companion object {
        /**
         * Size of the worker's read buffer, so each push holds at most 64 bytes; 150 incoming
         * bytes could arrive as pushes of 64, 64 and 22.
         */
        private const val DATA_CHUNK_SIZE = 64

        // Connection states
        private const val STATE_INITIALIZED = 0
        /**
         * States only move forward: initialized to started after a successful connect, and either
         * one to closed.
         */
        private const val STATE_STARTED = 1
        private const val STATE_CLOSED = 2
    }

    private val lock = ReentrantLock()
    private val condition = lock.newCondition()
    private val readBuffer = RoundBuffer()
    private val writer = SharedDataWriter(this::onWriteData)

    private val reader: CharacteristicValueReader
        get() {
            // The reference is taken before waiting so that the worker thread exists to end the
            // wait; it is given back if the connection fails.
            acquireRef()
            if (state == STATE_INITIALIZED) {
                lock.withLock {
                    while (state == STATE_INITIALIZED) {
                        condition.awaitUninterruptibly()
                    }
                }
                if (state == STATE_CLOSED) {
                    releaseRef()
                    throw IOException("Connection to $deviceTag can not be established")
                }
            }
            return CharacteristicReader(readBuffer.newReader())
        }

    override val inputStream: CharacteristicValueReader
        get() = reader

    override val outputStream: CharacteristicValueWriter
        get() = CharacteristicWriter(writer).also { acquireRef() }

    /**
     * The state change and signal come first so blocked waiters wake up; closing the socket also
     * aborts the worker's blocking read and sends it to its error path.
     */
    override fun close() {
        lock.withLock {
            state = STATE_CLOSED
            condition.signalAll()
        }
        socket.close()
        readBuffer.close()
        writer.close()
    }

    /**
     * Writes and flushes the chunk's fromIndex..toIndex range; on failure the error goes to both
     * the writer and the read buffer and the socket is closed, so both directions fail together.
     */
    private fun onWriteData(writer: DataWriter, chunk: DataChunk, fromIndex: Int, toIndex: Int): Boolean {
        try {
            val stream = socket.getOutputStream()
            stream.write(chunk.copyOfRange(fromIndex, toIndex))
            stream.flush()
            logger.d("Device -> Peripheral $chunk")
        } catch (e: IOException) {
            writer.error(e)
            readBuffer.error(e)
            socket.close()
        }
        return true
    }

    /**
     * The count changes under the lock, but the worker is started outside it, and only by the call
     * that brings the count to one.
     */
    private fun acquireRef() {
        val refs = lock.withLock {
            refCount += 1
            refCount
        }
        if (refs == 1) {
            MonitoredThreads.thread("bt-worker-$deviceTag", true, block = this::doRead).start()
        }
    }

    /**
     * A negative count means more releases than acquires and fails loudly; at zero, the buffer,
     * writer and socket are all closed.
     */
    private fun releaseRef() {
        val refs = lock.withLock {
            refCount -= 1
            refCount
        }
        if (refs < 0) {
            throw AssertionError("Unexpected refs count $refs")
        }
        if (refs == 0) {
            readBuffer.close()
            writer.close()
            socket.close()
        }
    }

    private inner class CharacteristicWriter(private var writer: DataWriter?) : CharacteristicValueWriter {

        private val closed = AtomicBoolean()

        override fun write(buffer: DataChunk) {
            if (state == STATE_INITIALIZED) {
                lock.withLock {
                    while (state == STATE_INITIALIZED) {
                        condition.awaitUninterruptibly()
                    }
                }
            }
            val delegate = writer
            if (delegate != null) {
                delegate.write(buffer, buffer.size)
            }
        }

        override fun close() {
            // Only the first close nulls the writer and releases the reference, even if close is
            // repeated or races; later writes are dropped.
            if (closed.compareAndSet(false, true)) {
                writer = null
                releaseRef()
            }
        }
    }

    private inner class CharacteristicReader(private var reader: BufferReader?) : CharacteristicValueReader {
        override fun read(): DataChunk? {
            var chunk: DataChunk? = null
            reader?.let {
                chunk = readBuffer.read(it)
            }
            chunk?.let {
                logger.d("Device <- Peripheral $it")
            }
            return chunk
        }

        override fun close() {
            val oldReader = reader
            // The reference is released only when closeReader reports true for this reader; after
            // that, read returns null.
            if (oldReader != null && readBuffer.closeReader(oldReader)) {
                releaseRef()
            }
            reader = null
        }
    }

    @Volatile
    private var refCount = 0

    @Volatile
    private var state = STATE_INITIALIZED

    private fun doRead() {
        logger.d("Starting thread, state: $state")
        // When connecting is not allowed, the buffer and writer are closed without touching the
        // socket, and the state goes straight to closed.
        if (!canTryConnect()) {
            readBuffer.close()
            writer.close()
        } else {
            try {
                // Waits up to one second for the shared lock; a timeout falls into the catch below
                // and reaches both the buffer and the writer.
                if (!connectionLock.lock(1, TimeUnit.SECONDS)) {
                    throw TimeoutException()
                }
                try {
                    if (state == STATE_INITIALIZED) {
                        socket.connect()
                        onConnected()
                    }
                } finally {
                    connectionLock.unlock()
                }

                var opened = false
                lock.withLock {
                    condition.signalAll()
                    // Waiters are signalled even if close won the race; the state becomes started
                    // only if it is still initialized, otherwise the read loop is skipped.
                    if (state == STATE_INITIALIZED) {
                        opened = true
                        state = STATE_STARTED
                    }
                }
                if (opened) {
                    socket.use {
                        val buffer = ByteArray(DATA_CHUNK_SIZE)
                        do {
                            val read = it.inputStream.read(buffer)
                            if (read > 0) {
                                readBuffer.push(buffer, 0, read)
                            }
                        } while (read >= 0)
                        readBuffer.close()
                    }
                }
            } catch (e: Throwable) {
                logger.e("Reading error", e)
                readBuffer.error(e)
                writer.error(e)
            }
        }
        // Reached on every path above, so waiters never stay parked and onClosed runs once per
        // worker.
        lock.withLock {
            state = STATE_CLOSED
            condition.signalAll()
        }
        onClosed()
        logger.d("Stopping thread")
    }
}
