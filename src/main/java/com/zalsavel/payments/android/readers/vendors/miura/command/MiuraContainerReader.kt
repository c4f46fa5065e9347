package com.zalsavel.payments.android.readers.vendors.miura.command

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader

import java.io.Closeable
import java.io.IOException

/**
 * Reads whole response frames from a Bluetooth characteristic; null once the stream has ended.
 * Close it when done.
 */
internal interface MiuraContainerReader : Closeable {

    @Throws(IOException::class, InterruptedException::class)
    fun read(): ResponseContainer?

    companion object {

        fun create(reader: CharacteristicValueReader): MiuraContainerReader = ContainerReaderImpl(reader)
    }
}
