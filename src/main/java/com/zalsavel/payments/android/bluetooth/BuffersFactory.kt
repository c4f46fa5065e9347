/*
 * Internal factory that returns DataBuffer and DataWriter instances from a repeat flag, a fetch
 * callback or a write callback.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

internal interface BuffersFactory {
    fun roundBuffer(repeatLastValue: Boolean): DataBuffer
    fun sharedBuffer(fetchData: (buffer: DataBuffer) -> Unit): DataBuffer
    fun sharedWriter(write: (writer: DataWriter, chunckBuffer: DataChunk, characteristic: Int, writeType: Int) -> Boolean): DataWriter
}
