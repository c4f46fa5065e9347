/*
 * Keeps copied byte chunks in a growable ring so each registered reader gets pushed chunks in
 * order at its own pace. Slots from firstChunk up to lastChunk hold data. push stores a chunk,
 * drops slots all readers have passed, grows the array when full and wakes waiters; read returns
 * the reader's next chunk or blocks until something changes.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.min

internal class RoundBuffer(
    private val repeatLastChunk: Boolean = false,
    private val initialChunksCount: Int = 10
) : DataBuffer {

    private val lock = ReentrantReadWriteLock()

    /**
     * Belongs to the write lock, so await and signalAll must be called while holding it.
     */
    private val condition = lock.writeLock().newCondition()

    @Volatile
    private var isClosed = false

    @Volatile
    private var error: Throwable? = null

    private var firstChunk = 0

    /**
     * Slot the next push fills; read finds it null and waits.
     */
    private var lastChunk = 0

    constructor(
        repeatLastChunk: Boolean,
        initialChunksCount: Int,
        firstChunk: Int,
        lastChunk: Int
    ) : this(repeatLastChunk, initialChunksCount) {
        this.firstChunk = firstChunk
        this.lastChunk = lastChunk
    }

    /**
     * Free slots, the one at lastChunk included: size 10, first 2, last 7 gives 10 - 7 + 2 = 5.
     */
    private val freeSpace: Int
        get() = if (lastChunk >= firstChunk) {
            _chunks.size - lastChunk + firstChunk
        } else {
            firstChunk - lastChunk
        }

    private var _chunks = arrayOfNulls<DataChunk>(initialChunksCount)

    internal fun cloneChunks(): List<DataChunk?> = _chunks.toList()

    private val readers = mutableListOf<RoundBufferReader>()

    /**
     * Moves live slots in order to the front; e.g. size 10, first 6, last 5 copies 6..9 to 0..3
     * and 0..5 to 4..9, with lastChunk becoming 9.
     */
    private fun resizeChunks(size: Int) {
        val newChunks = arrayOfNulls<DataChunk>(size)

        if (firstChunk <= lastChunk) {
            System.arraycopy(_chunks, firstChunk, newChunks, 0, lastChunk - firstChunk + 1)
            lastChunk -= firstChunk
        } else {
            System.arraycopy(_chunks, firstChunk, newChunks, 0, _chunks.size - firstChunk)
            System.arraycopy(_chunks, 0, newChunks, _chunks.size - firstChunk, firstChunk)
            lastChunk += _chunks.size - firstChunk
        }

        // Reader positions are shifted by the same offset as the chunks; a reader in the wrapped
        // part moves past the old end, as its chunks do.
        readers.forEach {
            it.position = (it.position - firstChunk + _chunks.size) % _chunks.size
        }

        _chunks = newChunks
        firstChunk = 0
    }

    /**
     * Unwrapped, a position stops at lastChunk, the empty slot; wrapped, it steps past the array
     * end back to 0.
     */
    private fun nextPosition(position: Int): Int {
        return if (firstChunk <= lastChunk) {
            min(position + 1, lastChunk)
        } else {
            (position + 1) % _chunks.size
        }
    }

    override fun push(buffer: ByteArray, offset: Int, length: Int) {
        if (length == 0) {
            return
        }

        // Copied so the caller may reuse buffer afterwards.
        val element = DataChunk.wrap(buffer.copyOfRange(offset, length + offset))

        lock.writeLock().withLock {
            // Without readers nobody could consume the chunk, so it is dropped.
            if (readers.isEmpty()) {
                return
            }

            _chunks[lastChunk] = element
            realignLocked()

            // lastChunk still marks the slot just filled, so 1 means the array is full; a size of
            // 10 then grows to 15.
            if (freeSpace == 1) {
                resizeChunks(_chunks.size + _chunks.size / 2)
            }

            lastChunk = (lastChunk + 1) % _chunks.size
            condition.signalAll()
        }
    }

    @Throws(InterruptedException::class)
    override fun read(reader: BufferReader): DataChunk? {
        while (!isClosed) {
            error?.also {
                throw IOException("Can't reader data", it)
            }

            val lastChunkCopy = lock.read {
                val current = readers.firstOrNull { it === reader }

                if (current === null) {
                    return null
                }

                _chunks[current.position]?.also { element ->
                    current.position = nextPosition(current.position)

                    return element
                }

                lastChunk
            }

            lock.writeLock().withLock {
                // Waits only if nothing was pushed since the read section; otherwise a push
                // between the two locks would signal before await and be missed.
                if (lastChunkCopy == lastChunk) {
                    condition.await()
                }
            }

        }
        return null
    }

    override fun newReader(): BufferReader {
        return lock.write {
            // With repeatLastChunk a new reader starts at the oldest retained chunk, otherwise at
            // the next push.
            val reader = RoundBufferReader(if (repeatLastChunk) firstChunk else lastChunk)
            readers.add(reader)
            return reader
        }
    }

    override fun closeReader(reader: BufferReader): Boolean {
        return lock.write {
            if (readers.remove(reader)) {
                // Frees chunks kept only for the removed reader; the signal lets a read blocked on
                // it return null.
                realignLocked()
                condition.signalAll()
                true
            } else {
                false
            }

        }
    }

    override fun error(exception: Throwable) {
        lock.write {
            error = exception
            condition.signalAll()
        }
    }

    override fun close() {
        lock.write {
            // Waiting reads wake and return null, even when an error is also set.
            isClosed = true
            condition.signalAll()
        }
    }

    // Drops chunks already consumed by every reader, or resets the buffer when no readers are left.
    private fun realignLocked() {
        if (readers.isNotEmpty()) {
            // Closest means smallest distance ahead of firstChunk; e.g. size 10, first 8, readers
            // at 1 and 5 have distances 3 and 7, so slots 8, 9 and 0 are cleared.
            readers.minByOrNull { (it.position - firstChunk + _chunks.size) % _chunks.size }?.also { closest ->
                if (firstChunk <= closest.position) {
                    _chunks.fill(null, firstChunk, closest.position)
                } else {
                    _chunks.fill(null, firstChunk, _chunks.size)
                    _chunks.fill(null, 0, closest.position)
                }

                firstChunk = closest.position
            }
        } else {
            _chunks = arrayOfNulls(initialChunksCount)
            firstChunk = 0
            lastChunk = 0
        }
    }

}
