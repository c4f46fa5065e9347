package com.zalsavel.payments.android.bluetooth

/**
 * Reader handle carrying its mutable position in the ring of chunks.
 */
internal class RoundBufferReader(
        var position: Int): BufferReader
