/*
 * Binds a connection to UpdateNotificationService through the given context, creating the service
 * on bind if needed, and unbinds that connection on request.
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection

internal class ServiceContextWrapper(
    private val context: Context
) : ContextWrapper {

    override fun bindService(connection: ServiceConnection) {
        val intent = Intent(context, UpdateNotificationService::class.java)
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun unbindService(connection: ServiceConnection) {
        context.unbindService(connection)
    }
}
