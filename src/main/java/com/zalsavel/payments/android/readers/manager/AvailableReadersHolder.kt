/*
 * Exposes the available readers and takes readers-manager states through map. create returns the
 * default implementation.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.payment.AvailableReadersProvider

interface AvailableReadersHolder : AvailableReadersProvider {

    fun map(state: ReadersManager.State)

    companion object {
        fun create(): AvailableReadersHolder =
            AvailableReadersHolderImpl()
    }
}
