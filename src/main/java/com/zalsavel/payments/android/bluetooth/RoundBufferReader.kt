package com.zalsavel.payments.android.bluetooth

/**
 * Reader handle carrying a mutable awaiting count.
 */
private class RoundBufferReader(
        var awaiting: Int): BufferReader
