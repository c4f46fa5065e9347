/*
 * Update status variants for the notification, each labelled by a tag; only InProgress adds a
 * progress value.
 */
package com.zalsavel.payments.android.readers.update

internal sealed class UpdateNotificationState(val tag: String) {
    class NotUpdating(tag: String) : UpdateNotificationState(tag)
    class InProgress(tag: String, val progress: Int) : UpdateNotificationState(tag)
    class Rebooting(tag: String) : UpdateNotificationState(tag)
    class Success(tag: String) : UpdateNotificationState(tag)
}
