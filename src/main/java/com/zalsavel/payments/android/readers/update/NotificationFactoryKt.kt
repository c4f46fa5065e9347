/*
 * Holds shared constants and version-aware helpers for building update notifications. Each
 * extension makes its call only when the running platform version supports it. Otherwise it
 * returns the builder unchanged, so callers can chain the helpers on any version.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Notification
import android.content.Context
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformVersion

private const val CHANNEL_ID = "zalsaVel-Reader-Update-Channel-Id"
private const val CARD_READER_TOUCH_ACTIVITY = "com.zalsavel.android.sdk.payment.settings.ActivityTouchReaderInfoSettings"
private const val CARD_READER_ACTIVITY = "com.zalsavel.payments.android.ui.readers.CardReadersActivity"
private const val NOTIFICATION_TAG = "zalsaVel-Reader-Update-Tag"
private const val NOTIFICATION_COLOR = "#A18EF0"

internal fun Notification.Builder.setColorCompat(argb: Int, platformVersion: PlatformVersion) = apply {
    if (platformVersion.isAtLeast(AndroidVersion.Lollipop)) {
        setColor(argb)
    }
}

internal fun Notification.Builder.setSortKeyCompat(sortKey: String, platformVersion: PlatformVersion) = apply {
    if (platformVersion.isAtLeast(AndroidVersion.KitKatWatch)) {
        setSortKey(sortKey)
    }
}

/**
 * From Oreo on, a builder needs a channel id, so CHANNEL_ID is passed; earlier versions use the
 * deprecated single-argument constructor.
 */
internal fun Context.createNotificationBuilderCompat(platformVersion: PlatformVersion) =
    if (platformVersion.isAtLeast(AndroidVersion.Oreo)) {
        Notification.Builder(this, CHANNEL_ID)
    } else {
        @Suppress("DEPRECATION")
        Notification.Builder(this)
    }
