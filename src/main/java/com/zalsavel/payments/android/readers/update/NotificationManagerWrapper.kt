/*
 * Posts notifications by id; the companion invoke lets callers write
 * NotificationManagerWrapper(context).
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context

interface NotificationManagerWrapper {

    fun notify(id: Int, builder: NotificationBuilder)

    companion object {

        operator fun invoke(context: Context): NotificationManagerWrapper =
            NotificationManagerWrapperImpl(context)

    }
}
