/*
 * Builds the notification only when notify is called and hands it to the system
 * NotificationManager, which is fetched lazily from the context.
 */
package com.zalsavel.payments.android.readers.update

import android.app.NotificationManager
import android.content.Context

internal class NotificationManagerWrapperImpl(
    private val context: Context
) : NotificationManagerWrapper {

    val manager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun notify(id: Int, builder: NotificationBuilder) =
        manager.notify(id, builder.build())
}
