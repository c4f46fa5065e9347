/*
 * Implements FileWriter over a RandomAccessFile that is created and opened only on first use.
 * Every member except close forces that open, so the file exists once anything is read or written.
 * Close only closes a file that was actually opened, so closing an unused writer never touches the
 * disk.
 */
package com.zalsavel.payments.android.core

import java.io.File
import java.io.RandomAccessFile

internal class RandomAccessFileWriter(file: File) : FileWriter {
    private val lazyFile = lazy {
        if (!file.exists())
                file.createNewFile()

        // Mode "rwd" writes file content updates synchronously to the storage device.
        RandomAccessFile(file, "rwd")
    }

    override var length: Long
        get() = lazyFile.value.length()
        set(value) {
            // A smaller value truncates the file and a larger one extends it.
            lazyFile.value.setLength(value)
        }

    override val pointer: Long get() = lazyFile.value.filePointer

    override val channel: WritableFileChannel
        get() = WritableFileChannel.create(lazyFile.value.channel)

    override fun readLong(): Long {
        return lazyFile.value.readLong()
    }

    override fun readByte(): Byte {
        return lazyFile.value.readByte()
    }

    override fun seek(pointer: Long) {
        lazyFile.value.seek(pointer)
    }

    override fun write(value: Byte) {
        lazyFile.value.writeByte(value.toInt())
    }

    override fun write(value: Long) {
        lazyFile.value.writeLong(value)
    }

    override fun write(value: ByteArray, offset: Int, size: Int) {
        lazyFile.value.write(value, offset, size)
    }

    override fun close() {
        if (lazyFile.isInitialized())
            lazyFile.value.close()
    }
}
