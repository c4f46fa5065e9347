/*
 * Reads a decrypted container laid out as a 6-byte container header and then an 8-byte payload
 * header, all big-endian: a 2-byte sequence, a 4-byte session and a 2-byte payload size. After
 * that come the payload, a 32-byte SHA-256 hash and one final byte. A buffer of 14 bytes or fewer
 * gives sequence and session -1 and size 0. Check the lazily computed isValid before calling
 * toCommand, which wraps the payload as a Crone command.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import java.security.MessageDigest

/**
 * Decrypted response container
 */
internal class DecryptedResponseContainerImpl(
    buffer: ByteArray,
    offset: Int = 0,
    bufferSize: Int = buffer.size - offset
) : ResponseContainerBase(buffer, offset, bufferSize),
    DecryptedResponseContainer {

    /**
     * Current sequence
     *
     */
    override val sequence: Int = if (CONTAINER_HEADER_SIZE + PAYLOAD_HEADER_SIZE < bufferSize) {
        ((0xFF and buffer[offset + CONTAINER_HEADER_SIZE + 0].toInt()) shl 8) or
                (0xFF and buffer[offset + CONTAINER_HEADER_SIZE + 1].toInt())
    } else {
        -1
    }

    /**
     * Current session
     *
     */
    override val session: Int = if (CONTAINER_HEADER_SIZE + PAYLOAD_HEADER_SIZE < bufferSize) {
        ((0xFF and buffer[offset + CONTAINER_HEADER_SIZE + 2].toInt()) shl 24) or
                ((0xFF and buffer[offset + CONTAINER_HEADER_SIZE + 3].toInt()) shl 16) or
                ((0xFF and buffer[offset + CONTAINER_HEADER_SIZE + 4].toInt()) shl 8) or
                (0xFF and buffer[offset + CONTAINER_HEADER_SIZE + 5].toInt())
    } else {
        -1
    }

    /**
     * Payload size
     *
     */
    override val size: Int = if (CONTAINER_HEADER_SIZE + PAYLOAD_HEADER_SIZE < bufferSize) {
        ((0xFF and buffer[offset + CONTAINER_HEADER_SIZE + 6].toInt()) shl 8) or
                (0xFF and buffer[offset + CONTAINER_HEADER_SIZE + 7].toInt())
    } else {
        // Zero marks a missing payload header; isValid and toCommand both depend on it.
        0
    }

    /**
     * Whether the container has a payload and its hash matches
     *
     */
    override val isValid: Boolean by lazy {
        if (size == 0) {
            false
        } else {
            val digest = digest()
            // The hash covers every byte before the hash field. With bufferSize 60, it hashes 27
            // bytes and compares them with bytes 27–58, skipping byte 59.
            digest.update(buffer, offset, bufferSize - 1 - HASH_SIZE)
            digest.digest().withIndex().all { (index, value) ->
                buffer[offset + bufferSize - 1 - HASH_SIZE + index] == value
            }
        }
    }

    /**
     * To command
     */
    override fun toCommand(): CroneCommand {
        check(size != 0) { "Payload is empty. Always check if contaier is valid before calling this method" }
        return CroneCommand.wrap(buffer, offset + CONTAINER_HEADER_SIZE + PAYLOAD_HEADER_SIZE,
            size)
    }

    /**
     * Digest for hash
     *
     */
    private fun digest(): MessageDigest {
        // Keeps one MessageDigest per thread in the shared ThreadLocal, created on first use;
        // digest() resets it after each hash.
        return sha256.get() ?: MessageDigest.getInstance("SHA-256").also { sha256.set(it) }
    }
}
