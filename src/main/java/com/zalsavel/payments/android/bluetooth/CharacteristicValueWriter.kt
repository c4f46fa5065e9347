package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

import java.io.Closeable
import java.io.IOException

/**
 * BLE characteristic writer.
 */
interface CharacteristicValueWriter : Closeable {

    /**
     * Write data into the characteristic. Writer must guarantee that the data is in write queue before
     * the returning from this function.
     *
     * @param data the data to write.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun write(data: DataChunk)

}
