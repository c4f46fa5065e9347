/*
 * Wraps a java.nio FileChannel behind a small interface of writes, seeks, length and transfers to
 * another such channel; create builds the wrapper.
 */
package com.zalsavel.payments.android.core

import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * A file channel that can be written at a position and copied into another such channel.
 */
interface WritableFileChannel : Closeable {

    fun isOpen(): Boolean

    val length: Long

    fun write(buffer: ByteBuffer): Int

    fun transferTo(to: WritableFileChannel, pos: Long, count: Long)

    fun seek(pos: Long)

    companion object {
        fun create(channel: FileChannel): WritableFileChannel = FileChannelWrapper(channel)
    }
}
