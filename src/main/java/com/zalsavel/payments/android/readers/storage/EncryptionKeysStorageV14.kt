/*
 * File-backed keystore for platforms before Marshmallow. The store is loaded from the app's files
 * directory at construction, and every add or delete writes the whole store back to that file
 * under the optional password.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

internal class EncryptionKeysStorageV14 @Throws(IOException::class, NoSuchAlgorithmException::class, CertificateException::class) constructor(
    context: Context,
    private val password: String?,
    keyStore: KeyStore
) : EncryptionKeysStorageBase(keyStore) {

    private val keychainFile: File = File(context.filesDir, "datecs-reader.keychain")

    init {
        // An unreadable or wrongly-passworded file makes load throw IOException. The file is then
        // deleted and the store starts empty, so any keys it held are lost.
        val existingStore = keychainFile.exists() && try {
            keyStore.load(FileInputStream(keychainFile), password?.toCharArray())
            true
        } catch (e: IOException) {
            try {
                keychainFile.delete()
            } catch (e: IOException) {
                // ignore
            }
            false
        }

        if (!existingStore) {
            // A KeyStore must be loaded before use. Loading null creates an empty store.
            keyStore.load(null)
        }
    }

    override fun addKey(alias: String, key: ByteArray) {
        val params = KeyStore.PasswordProtection(password?.toCharArray())
        // Each entry is protected with the same password as the file, and getKey uses that
        // password to read it back.
        keyStore.setEntry(alias, KeyStore.SecretKeyEntry(SecretKeySpec(key, "AES")), params)
        // Every add rewrites the whole file, so an entry survives a restart only after this store
        // succeeds.
        keyStore.store(FileOutputStream(keychainFile), password?.toCharArray())
    }

    override fun getKey(alias: String): SecretKey? {
        val params = KeyStore.PasswordProtection(password?.toCharArray())
        // A missing alias gives a null entry, which the safe cast turns into a null key.
        return (keyStore.getEntry(alias, params) as KeyStore.SecretKeyEntry?)?.secretKey
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    override fun deleteKey(alias: String) {
        keyStore.deleteEntry(alias)
        // The deletion only reaches the file when the keystore is written back here.
        keyStore.store(FileOutputStream(keychainFile), password?.toCharArray())
    }
}
