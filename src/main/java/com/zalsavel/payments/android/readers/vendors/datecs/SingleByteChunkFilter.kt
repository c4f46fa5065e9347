package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.core.DataChunk

/**
 * Matches data chunks consisting of a single byte.
 */
internal object SingleByteChunkFilter : (DataChunk) -> Boolean {
    override fun invoke(chunk: DataChunk) = isSingleByte(chunk)

    /**
     * Only a chunk of exactly one byte matches; empty or longer chunks are rejected.
     */
    fun isSingleByte(chunk: DataChunk) = chunk.size == 1
}
