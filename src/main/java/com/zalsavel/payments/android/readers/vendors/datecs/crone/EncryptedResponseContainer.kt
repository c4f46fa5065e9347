/*
 * A response container still under channel encryption; decrypt turns it into one exposing
 * sequence, session and payload.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.storage.ChannelEncryption

/**
 * Encrypted response container
 *
 */
internal interface EncryptedResponseContainer : ResponseContainer {

    fun decrypt(encryption: ChannelEncryption) : DecryptedResponseContainer
}
