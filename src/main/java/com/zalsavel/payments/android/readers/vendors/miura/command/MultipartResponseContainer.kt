/*
 * A ResponseContainer assembled from successive append calls, with isReady as its readiness flag.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

internal interface MultipartResponseContainer : ResponseContainer {

    fun append(data: ByteArray, offset: Int = 0, size: Int = data.size - offset)

    val isReady: Boolean

    companion object {

        fun create(): MultipartResponseContainer = MultipartResponseContainerImpl()
    }
}
