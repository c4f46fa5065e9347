/*
 * Block-cipher contract for the reader channel, with a key size and a key check value (kcv) that
 * lets the key be compared without revealing it.
 */
package com.zalsavel.payments.android.readers.storage

import java.io.IOException

internal interface ChannelEncryption {
    val keySize: Int

    /**
     * With the defaults, the whole input after inputOffset is processed and written into out from
     * outOffset, so out must have room for inputSize bytes.
     */
    @Throws(IOException::class)
    fun encrypt(input: ByteArray,
                inputOffset: Int = 0,
                inputSize: Int = input.size - inputOffset,
                out: ByteArray,
                outOffset: Int = 0)

    @Throws(IOException::class)
    fun decrypt(input: ByteArray,
                inputOffset: Int = 0,
                inputSize: Int = input.size - inputOffset,
                out: ByteArray,
                outOffset: Int = 0)

    val kcv: ByteArray
}
