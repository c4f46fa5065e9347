/*
 * Contract for keeping per-reader AES keys under a tag and handing them out as ChannelEncryption.
 * The factory picks the storage backend by platform version.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGenerator
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException

internal interface EncryptionKeysStorage {
    fun add(tag: String, key: ByteArray)

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    fun remove(tag: String)

    fun encryption(tag: String): ChannelEncryption?

    fun secretGenerator(): DatecsSecretGenerator

    companion object {
        fun create(context: Context, password: String?): EncryptionKeysStorage {
            // From Marshmallow on, no file or password is used; the context and password only
            // reach the older path.
            return if (Platform.version.isAtLeast(AndroidVersion.Marshmallow)) {
                EncryptionKeysStorageV23()
            } else {
                // getInstance throws KeyStoreException if no "BouncyCastle" KeyStore type is
                // available, and the V14 constructor can throw IO or certificate errors while
                // loading its file.
                EncryptionKeysStorageV14(context, password, KeyStore.getInstance("BouncyCastle"))
            }
        }
    }
}
