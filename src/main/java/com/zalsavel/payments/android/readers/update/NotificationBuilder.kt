/*
 * Produces the Android Notification that NotificationManagerWrapper later posts.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Notification

interface NotificationBuilder {

    fun build(): Notification

}
