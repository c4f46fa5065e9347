package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

import java.io.Closeable
import java.io.IOException

/**
 * BLE characteristic reader.
 *
 * Provides interface to read from a characteristic when it can be read synchronously, without any buffers.
 */
interface CharacteristicValueReader : Closeable {

    /**
     * Reads the characteristic.
     *
     * @return [DataChunk] representing the next value of the characteristic,
     * `null` if there is no new values and the characteristic has been disconnected.
     * @throws IOException if an issue occurs during the reading.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun read(): DataChunk?

}
