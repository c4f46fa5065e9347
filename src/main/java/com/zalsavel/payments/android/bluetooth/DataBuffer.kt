package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

import java.io.Closeable

/**
 * Buffer of data received from a BLE characteristic during notification handling.
 */
internal interface DataBuffer : Closeable {

    /**
     * Add more data into the buffer.
     *
     * @param buffer The buffer which contains the new data.
     * @param offset Index where the data is first read from [buffer].
     * @param length How many bytes are to be copied from [buffer].
     */
    fun push(
        buffer: ByteArray,
        offset: Int = 0,
        length: Int = buffer.size
    )

    /**
     * Read data pushed into the buffer.
     *
     * @param reader reader instance.
     * @return [DataChunk] containing the buffered data or `null` if the buffer is closed or the reader is unknown.
     */
    @Throws(InterruptedException::class)
    fun read(reader: BufferReader): DataChunk?

    /**
     * Create a new buffer reader allowing to read data pushed into this buffer.
     *
     * @return a new buffer reader
     */
    fun newReader(): BufferReader

    /**
     * Close buffer reader.
     *
     * @return `true` if reader was opened and has been closed, `false` otherwise.
     */
    fun closeReader(reader: BufferReader): Boolean

    /**
     * Close the buffer.
     */
    override fun close()

    /**
     * Sets buffer error.
     *
     * @param exception Buffer error.
     */
    fun error(exception: Throwable)

}
