package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

import java.io.Closeable

/**
 * Class responsible for writing data into the characteristic
 */
internal interface DataWriter : Closeable {

    /**
     * Writes data into characteristic
     *
     * @param data the [DataChunk] to write
     * @param chunkSize maximum size of one chunk to write
     *
     * @throws IOException error occurred while writing data
     * @throws InterruptedException reader disconnected
     */
    @Throws(InterruptedException::class)
    fun write(data: DataChunk, chunkSize: Int)

    /**
     * Makes sure all data written by writer is sent successfully
     *
     * @throws IOException error occurred while writing data
     * @throws InterruptedException reader disconnected
     */
    fun verify()

    /**
     * Sets error from client thread to be thrown during [write] or [verify].
     *
     * @param exception exception to be sent.
     */
    fun error(exception: Throwable)

}
