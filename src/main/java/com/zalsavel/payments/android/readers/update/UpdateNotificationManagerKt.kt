/*
 * Names the fixed notification id, the same number that reduce passes when posting success.
 */
@file:JvmName("UpdateNotificationManagerKt")

package com.zalsavel.payments.android.readers.update

private const val NOTIFICATION_SUCCESS_ID = -14125123
