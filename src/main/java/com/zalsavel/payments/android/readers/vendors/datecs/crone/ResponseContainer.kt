/*
 * Parses an incoming frame, choosing the encrypted container when the 0x80 bit of byte 1 is set
 * and the plain container otherwise. The length check uses the whole array, not the offset.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

internal interface ResponseContainer {

    val size: Int

    val status: Int

    val isValid: Boolean

    companion object {

        fun wrap(data: ByteArray, offset: Int = 0, size: Int = data.size - offset): ResponseContainer =
            if (data.size > 2 && data[offset + 1].toInt() and 0x80 == 0x80)
                EncryptedResponseContainerImpl(data, offset, size)
            else PlainResponseContainerImpl(data, offset, size)
    }
}
