/*
 * An interface for writing bytes and longs to a file and reading them back, with a seekable
 * pointer, a channel and a settable length; create returns a RandomAccessFileWriter.
 */
package com.zalsavel.payments.android.core

import java.io.Closeable
import java.io.File
import java.io.IOException

interface FileWriter : Closeable {
    companion object {
        fun create(file: File): FileWriter = RandomAccessFileWriter(file)
    }

    @Throws(IOException::class)
    fun write(value: ByteArray, offset: Int, size: Int)

    @Throws(IOException::class)
    fun write(value: Byte)

    fun write(value: Long)

    @Throws(IOException::class)
    fun readByte():Byte

    fun readLong():Long

    fun seek(pointer: Long)

    val channel: WritableFileChannel

    val pointer: Long

    @set:Throws(IOException::class)
    var length: Long
}
