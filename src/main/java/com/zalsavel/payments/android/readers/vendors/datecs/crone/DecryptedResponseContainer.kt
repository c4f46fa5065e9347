package com.zalsavel.payments.android.readers.vendors.datecs.crone

/**
 * Decrypted response container
 *
 */
internal interface DecryptedResponseContainer: ResponseContainer {
    /**
     * Current sequence
     *
     */
    val sequence: Int

    /**
     * Current session
     *
     */
    val session: Int

    /**
     * To command
     */
    fun toCommand(): CroneCommand
}
