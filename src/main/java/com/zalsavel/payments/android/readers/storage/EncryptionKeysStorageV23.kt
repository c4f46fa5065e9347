/*
 * Keeps AES keys in the Android Keystore under string aliases: addKey imports raw key bytes with a
 * protection that allows CBC encryption and decryption with no padding and no randomized
 * encryption, and getKey and deleteKey read or remove entries by alias. The keystore is loaded in
 * the constructor, before any of these calls can run.
 */
package com.zalsavel.payments.android.readers.storage

import android.security.keystore.KeyProperties
import android.security.keystore.KeyProtection
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

internal class EncryptionKeysStorageV23 @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class) constructor(
) : EncryptionKeysStorageBase(KeyStore.getInstance("AndroidKeyStore")) {

    init {
        // Loading with a null parameter initialises the Android keystore; without it, every later
        // getEntry, setEntry or deleteEntry call throws KeyStoreException.
        keyStore.load(null)
    }

    override fun addKey(alias: String, key: ByteArray) {
        // With no padding, data must be a whole number of 16-byte AES blocks; turning off
        // randomized encryption lets callers pass their own IV.
        val keyProtection = KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(false)
            .build()

        // Setting an entry under an alias that already exists replaces the stored key.
        keyStore.setEntry(
            alias,
            KeyStore.SecretKeyEntry(SecretKeySpec(key, KeyProperties.KEY_ALGORITHM_AES)),
            keyProtection)
    }

    @Throws(KeyStoreException::class)
    override fun deleteKey(alias: String) {
        keyStore.deleteEntry(alias)
    }

    override fun getKey(alias: String): SecretKey? {
        // Returns null when the alias has no entry; an entry of another kind, such as a private
        // key, makes the cast throw ClassCastException.
        return (keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry?)?.secretKey
    }
}
