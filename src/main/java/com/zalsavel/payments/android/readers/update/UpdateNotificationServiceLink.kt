/*
 * Contract that the service's binder exposes for handing it a notification.
 */
package com.zalsavel.payments.android.readers.update

internal interface UpdateNotificationServiceLink {
    fun bindNotification(builder: NotificationBuilder)
}
