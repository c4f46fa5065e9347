/*
 * Maps each factory method to one concrete class and passes its argument through: RoundBuffer,
 * SharedBuffer and SharedDataWriter. Every call creates a new instance; nothing is cached.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

internal class BuffersFactoryImpl: BuffersFactory {
    override fun roundBuffer(repeatLastValue: Boolean): DataBuffer = RoundBuffer(repeatLastValue)
    override fun sharedBuffer(fetchData: (buffer: DataBuffer) -> Unit): DataBuffer = SharedBuffer(fetchData)
    override fun sharedWriter(write: (writer: DataWriter, chunckBuffer: DataChunk, characteristic: Int, writeType: Int) -> Boolean): DataWriter = SharedDataWriter(write)
}
