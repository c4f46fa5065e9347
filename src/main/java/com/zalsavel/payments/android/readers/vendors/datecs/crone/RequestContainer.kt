/*
 * Builds outgoing request frames, either plain or encrypted, and writes them out through a
 * CharacteristicValueWriter. Each frame has a 6-byte header: byte 0 is 0x11, byte 1 is a flag
 * byte, and bytes 4–5 hold the body length; a final XOR checksum byte follows the body.
 * ResponseContainer.wrap uses the 0x80 bit of byte 1 to tell encrypted frames from plain ones. The
 * encrypted form adds sequence, session and length fields, random padding and a SHA-256 digest
 * before encrypting the body in place.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.calculateXorChecksum
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import java.security.MessageDigest

internal interface RequestContainer {

    fun write(writer: CharacteristicValueWriter)

    companion object {

        fun wrap(data: ByteArray, offset: Int = 0, size: Int = data.size): RequestContainer {
            // A new array is zero-filled, so bytes 2 and 3 stay zero.
            val buffer = ByteArray(6 + size + 1)
            buffer[0] = 0x11
            buffer[1] = 0
            buffer[4] = (size shr 8 and 0xff).toByte()
            buffer[5] = (size and 0xff).toByte()
            System.arraycopy(data, offset, buffer, 6, size)
            buffer[buffer.lastIndex] = buffer.calculateXorChecksum(0, buffer.lastIndex)

            return RequestContainerImpl(buffer)
        }

        fun wrap(
            encryption: ChannelEncryption,
            session: Int,
            sequence: Int,
            data: ByteArray,
            offset: Int = 0,
            size: Int = data.size
        ): RequestContainer {

            // Body is 2 bytes sequence, 4 bytes session, 2 bytes length, the data and a 32-byte
            // digest, padded up to a multiple of the key size. For example, with a key size of 16
            // and 10 bytes of data, the body is 50 bytes, 50 % 16 = 2, and 50 + 14 = 64. A body of
            // 48 bytes gets a whole extra block, giving 64.
            val encryptedSize = run {
                val bodySize = 4 + 4 + size + 32
                bodySize + (encryption.keySize - bodySize % encryption.keySize)
            }

            // The array is filled with random bytes so that the padding between the data and the
            // digest is random; the header bytes are overwritten below.
            val buffer = ByteArray(6 + encryptedSize + 1).apply {
                for (i in indices) {
                    this[i] = random.nextInt().toByte()
                }
            }

            buffer[0] = 0x11
            // Bytes 2 and 3 are written explicitly here because the random fill left non-zero
            // values in them.
            buffer[1] = 0x80.toByte()
            buffer[2] = 0
            buffer[3] = 0
            buffer[4] = ((encryptedSize shr 8) and 0xff).toByte()
            buffer[5] = (encryptedSize and 0xff).toByte()

            buffer[6] = (sequence shr 8).toByte()
            buffer[7] = (sequence and 0xff).toByte()

            buffer[8] = (session shr 24).toByte()
            buffer[9] = (session shr 16 and 0xff).toByte()
            buffer[10] = (session shr 8 and 0xff).toByte()
            buffer[11] = (session and 0xff).toByte()

            buffer[12] = (size shr 8).toByte()
            buffer[13] = (size and 0xff).toByte()

            System.arraycopy(data, offset, buffer, 14, size)

            // The hash covers the plaintext header, the body fields, the data and the padding; the
            // 32 bytes just before the checksum byte receive the digest, and digest(buf, off, len)
            // resets the MessageDigest so that it can be reused.
            digest().apply {
                update(buffer, 0, buffer.lastIndex - 32)
                digest(buffer, buffer.lastIndex - 32, 32)
            }

            // The body, digest included, is encrypted in place; the unencrypted header stays
            // readable.
            encryption.encrypt(buffer, 6, encryptedSize, buffer, 6)

            // The checksum is computed over the encrypted bytes, so it must come after encryption.
            buffer[buffer.lastIndex] = buffer.calculateXorChecksum(0, buffer.lastIndex)

            return RequestContainerImpl(buffer)
        }

        // Reuses the MessageDigest kept in sha256 and creates and stores one only the first time.
        private fun digest() : MessageDigest {
            var digest = sha256.get()
            if(digest == null){
                digest = MessageDigest.getInstance("SHA-256")
                sha256.set(digest)
            }

            return digest
        }

    }
}
