/*
 * Gathers raw byte chunks through append until isReady, then build yields a ResponseContainer.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

internal interface MiuraContainerCollector {

    val isReady: Boolean

    fun append(buffer: ByteArray, offset: Int = 0, size: Int = buffer.size - offset): Int

    fun build(): ResponseContainer

    companion object {

        fun create(): MiuraContainerCollector = ContainerCollectorImpl()
    }
}
