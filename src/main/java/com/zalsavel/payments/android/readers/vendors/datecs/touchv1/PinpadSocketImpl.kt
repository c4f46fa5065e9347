/*
 * Stream-backed pinpad socket. Reads fill a 1024-byte buffer and feed it to a collector until a
 * whole command is assembled. Writes copy each chunk out and flush it. The closed flag is set by
 * close, including through the off listener created at construction. Once set, reads return null
 * and writes do nothing.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneDataCollectorV1
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal class PinpadSocketImpl(private val input: InputStream, private val output: OutputStream,
                                pinpadOffListenerFactory: (() -> Unit) -> PinpadOffListener) : PinpadSocket {
    /**
     * Volatile because close can run from the broadcast callback, apart from the thread that
     * reads.
     */
    @Volatile
    private var closed: Boolean = false
    /**
     * offset is the next unconsumed byte in buffer, and read is the byte count of the last fill.
     */
    private var offset: Int = 0
    private var read: Int = 0
    private var builder: CroneDataCollectorV1 = CroneDataCollectorV1()
    private var buffer: ByteArray = ByteArray(1024)

    init {
        // The listener is handed close, so a pinpad switching off closes both streams.
        pinpadOffListenerFactory(::close)
    }

    override fun read(): CroneCommand? {
        if (closed) return null

        try {
            while (!builder.isReady()) {
                // Refills only when every byte is consumed or nothing was read. For example, if
                // read is 100 and a command completes at offset 60, the next call continues from
                // 60 without reading the stream.
                if (offset == read || read == 0) {
                    offset = 0
                    read = input.read(buffer, 0, buffer.size)
                }

                when {
                    read > 0 -> offset = builder.append(buffer, offset, read - offset)
                    // End of stream (-1) returns null and leaves any partial command in the
                    // collector.
                    read < 0 -> return null
                }
            }

            // A fresh collector replaces the used one after each completed command.
            return builder.build().apply { builder = CroneDataCollectorV1() }
        } catch (e: IOException) {
        }
        // An IOException, such as from streams already closed, also ends in null.
        return null
    }

    override fun write(data: DataChunk) {
        // Writes after close are dropped silently.
        if (closed) Unit
        else {
            output.write(data.copyOfRange())
            output.flush()
        }
    }

    /**
     * Each stream is closed in its own try, so a failure closing input still lets output close.
     */
    override fun close() {
        closed = true
        try {
            input.close()
        } catch (ignore: IOException) {
        }
        try {
            output.close()
        } catch (ignore: IOException) {
        }
    }
}
