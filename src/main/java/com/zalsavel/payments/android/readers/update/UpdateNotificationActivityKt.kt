@file:JvmName("UpdateNotificationActivityKt")

package com.zalsavel.payments.android.readers.update

/**
 * Keys for the two intents carried by UpdateNotificationActivity's launch intent.
 */
private const val EXTRA_SETTINGS_INTENT = "EXTRA_SETTINGS_INTENT"

private const val EXTRA_LAUNCH_INTENT = "EXTRA_LAUNCH_INTENT"
