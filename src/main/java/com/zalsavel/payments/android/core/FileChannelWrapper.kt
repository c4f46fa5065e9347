/*
 * Adapts a FileChannel to WritableFileChannel while also being a WritableByteChannel, passing each
 * call straight to the wrapped channel.
 */
package com.zalsavel.payments.android.core

import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.channels.WritableByteChannel

internal class FileChannelWrapper(private val channel: FileChannel) : WritableFileChannel, WritableByteChannel {

    override fun isOpen(): Boolean = channel.isOpen

    override val length: Long
        get() = channel.size()

    override fun write(buffer: ByteBuffer): Int {
        return channel.write(buffer)
    }

    override fun transferTo(to: WritableFileChannel, pos: Long, count: Long) {
        // The cast only succeeds for targets that are also WritableByteChannel, as this wrapper
        // is; others throw ClassCastException.
        channel.transferTo(pos, count, to as WritableByteChannel)
    }

    override fun seek(pos: Long) {
        channel.position(pos)
    }

    override fun close() {
        channel.close()
    }
}
