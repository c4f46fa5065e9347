package com.zalsavel.payments.android.readers.vendors.datecs

/**
 * Pairing contract exposing key, nonce and confirm values. Nothing here fixes the order of calls.
 */
internal interface DatecsSecretGenerator {
    val publicKey: ByteArray

    fun remotePublicKey(publicKey: ByteArray): Boolean

    fun secretKCV(): ByteArray

    fun secret(): ByteArray

    val nonce: ByteArray

    fun confirmValue(): ByteArray

    fun remoteConfirmValue(value: ByteArray)

    fun validate(pairNonce: ByteArray): Boolean

    fun confirmCode(): Int
}
