package com.zalsavel.payments.android.readers.vendors.miura.command

import com.zalsavel.payments.android.readers.TlvReader

/**
 * A response received from the Miura reader.
 */
internal interface Response {

    /**
     * The first status byte.
     */
    val sw1: Int

    /**
     * The second status byte.
     */
    val sw2: Int

    /**
     * True if this response indicates a failure, false otherwise.
     */
    val isFailure: Boolean

    /**
     * Packs this response as a [ByteArray] to be passed into the Miura backend.
     *
     * @return The packed [ByteArray].
     */
    fun packToBackendCommand(): ByteArray

    /**
     * Returns a [TlvReader] to this response.
     *
     * @return a [TlvReader] to this response.
     */
    fun tlvReader(): TlvReader

    /**
     * wrap does not copy data. The last two bytes of the range are the status bytes, and a range
     * shorter than two bytes throws IllegalArgumentException.
     */
    companion object {

        /**
         * Wraps the given [data] as [Response].
         *
         * @param data The [ByteArray] to wrap.
         * @param offset The offset to the command inside the [data] array.
         * @param size The size of the buffer. Defaults to `data.size - offset`.
         */
        fun wrap(
                data: ByteArray,
                offset: Int = 0,
                size: Int = data.size - offset
        ): Response = BufferResponse(data, offset, size)
    }
}
