/*
 * Binds and unbinds a ServiceConnection on behalf of callers.
 */
package com.zalsavel.payments.android.readers.update

import android.content.ServiceConnection

interface ContextWrapper {
    fun bindService(connection: ServiceConnection)

    fun unbindService(connection: ServiceConnection)
}
