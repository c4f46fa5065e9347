/*
 * AES/CBC channel cipher built on one SecretKey. encrypt, decrypt and kcv share a single lazily
 * created Cipher. Each call locks it and re-initializes it with the fixed IV before running
 * doFinal, so no state carries over between operations.
 */
package com.zalsavel.payments.android.readers.storage

import java.io.IOException
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.SecretKey

internal class ChannelEncryptionImpl(private val key: SecretKey) : ChannelEncryption {
    /**
     * Fixed at 16 whatever the actual length of the wrapped key.
     */
    override val keySize: Int
        get() = 16

    override fun encrypt(input: ByteArray,
                         inputOffset: Int,
                         inputSize: Int,
                         out: ByteArray,
                         outOffset: Int) {
        try {
            // The Cipher is shared and stateful, so init and doFinal must run under one lock;
            // otherwise another thread could re-init between them.
            synchronized(cipher) {
                cipher.value.run {
                    init(Cipher.ENCRYPT_MODE, key, IV_PARAMETER_SPEC)
                    // With NoPadding, inputSize must be a multiple of 16; for example, 20 bytes
                    // fails with a GeneralSecurityException, which is rethrown as IOException.
                    doFinal(input, inputOffset, inputSize, out, outOffset)
                }
            }
        } catch (e: IllegalStateException) {
            // Callers only need to handle IOException, whichever of the two failure kinds
            // occurred.
            throw IOException("Error encrypting command", e)
        } catch (e: GeneralSecurityException) {
            throw IOException("Error encrypting command", e)
        }
    }

    override fun decrypt(input: ByteArray,
                         inputOffset: Int,
                         inputSize: Int,
                         out: ByteArray,
                         outOffset: Int) {
        try {
            synchronized(cipher) {
                cipher.value.run {
                    init(Cipher.DECRYPT_MODE, key, IV_PARAMETER_SPEC)
                    doFinal(input, inputOffset, inputSize, out, outOffset)
                }
            }
        } catch (e: IllegalStateException) {
            throw IOException("Error decrypting command", e)
        } catch (e: GeneralSecurityException) {
            throw IOException("Error decrypting command", e)
        }
    }

    override val kcv: ByteArray
        get() {
            // Unlike encrypt and decrypt, any cipher exception here reaches the caller unwrapped.
            val encrypted = synchronized(cipher) {
                cipher.value.run {
                    init(Cipher.ENCRYPT_MODE, key, IV_PARAMETER_SPEC)
                    doFinal(KCV_INPUT)
                }
            }
            // Encrypting one 16-byte KCV_INPUT block gives 16 bytes, and only the first 3 form the
            // check value.
            return encrypted.take(3).toByteArray() // Take first 3 bytes
        }

    /**
     * Created on first use. The lock is taken on this Lazy holder, which is the same object for
     * every method of one instance.
     */
    private val cipher = lazy { Cipher.getInstance("AES/CBC/NoPadding") }
}
