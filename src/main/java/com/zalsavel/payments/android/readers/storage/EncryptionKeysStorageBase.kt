/*
 * Shared key storage logic that maps each tag to a keystore alias and wraps stored keys as
 * ChannelEncryptionImpl. Subclasses supply only the raw add, get and delete on the KeyStore.
 */
package com.zalsavel.payments.android.readers.storage

import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGenerator
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGeneratorImpl
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.SecretKey

internal abstract class EncryptionKeysStorageBase(protected val keyStore: KeyStore) :
    EncryptionKeysStorage {

    override fun add(tag: String, key: ByteArray) {
        // Every public method builds the alias the same way, so tag "abc" always maps to
        // "abc:KEY".
        addKey("$tag:KEY", key)
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    override fun remove(tag: String) {
        deleteKey("$tag:KEY")
    }

    override fun encryption(tag: String): ChannelEncryption? {
        // Gives null when the alias holds no key, so callers must handle a reader without a stored
        // key.
        return getKey("$tag:KEY")?.let(::ChannelEncryptionImpl)
    }

    override fun secretGenerator(): DatecsSecretGenerator {
        // Returns a new generator on each call.
        return DatecsSecretGeneratorImpl()
    }

    protected abstract fun addKey(alias: String, key: ByteArray)

    protected abstract fun getKey(alias: String): SecretKey?

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    protected abstract fun deleteKey(alias: String)
}
