/*
 * Decrypts a received container into a copy of its buffer. The container header is left as is, and
 * the size bytes after it are decrypted in place within the copy. The result is read as a
 * DecryptedResponseContainerImpl over the same offset and length.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.storage.ChannelEncryption

/**
 * Encrypted response container
 */
internal class EncryptedResponseContainerImpl(
    buffer: ByteArray,
    offset: Int = 0,
    bufferSize: Int = buffer.size - offset
) : ResponseContainerBase(buffer, offset, bufferSize), EncryptedResponseContainer {

    override fun decrypt(encryption: ChannelEncryption) : DecryptedResponseContainer {

        // Check of the container size
        check(bufferSize >= CONTAINER_HEADER_SIZE) { "Buffer is smaller than container header size" }

        // Create clone
        val clonedBuffer = buffer.clone()
        // Working on the clone leaves the received buffer unchanged.
        encryption.decrypt(clonedBuffer, offset + CONTAINER_HEADER_SIZE, size, clonedBuffer, offset + CONTAINER_HEADER_SIZE)
        return DecryptedResponseContainerImpl(clonedBuffer, offset, bufferSize)
    }

}
