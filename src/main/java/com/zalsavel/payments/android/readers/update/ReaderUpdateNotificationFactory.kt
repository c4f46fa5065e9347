/*
 * Builds the status-bar notifications for a card reader software update: a progress bar while the
 * update runs, an indeterminate "restarting" state, and a completion state the user can dismiss.
 * create() picks a style for each NotificationFactory.Type. buildNotification first applies shared
 * settings (low priority, a fixed accent colour, a tap intent), then the style, then builds the
 * Notification. The result is wrapped so build() hands back that ready object. The constructor
 * registers the notification channel once, before create() can be called.
 */
package com.zalsavel.payments.android.readers.update

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformVersion
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Info

internal class ReaderUpdateNotificationFactory(
    private val context: Context,
    private val datecsInfo: DatecsReaderTouchV1Info,
    private val platformVersion: PlatformVersion
) : NotificationFactory {
    /**
     * Runs at construction, so the channel is set up before any notification is created.
     */
    init {
        ensureNotificationChannel()
    }

    /**
     * The when covers all three types, and each call builds a new Notification.
     */
    override fun create(type: NotificationFactory.Type): NotificationBuilder {
        val notification = when (type) {
            is NotificationFactory.Type.ReaderUpdating -> createProgressNotification(type.progress)
            is NotificationFactory.Type.ReaderBooting -> createRebootingNotification()
            is NotificationFactory.Type.UpdateSuccess -> createDoneNotification()
        }
        return NotificationBuilderImpl(notification)
    }

    private fun createDoneNotification() =
        buildNotification {
            applyDoneStyle(it)
        }

    /**
     * The style callback runs after the shared settings, so anything it sets takes precedence over
     * them; build() comes last so the result includes both.
     */
    private fun buildNotification(function: (Notification.Builder) -> Unit): Notification {
        val builder = context.createNotificationBuilderCompat(platformVersion)
        builder.setPriority(Notification.PRIORITY_LOW)
        builder.setColorCompat(Color.parseColor("#A18EF0"), platformVersion)
        builder.setContentIntent(createContentIntent())
        function(builder)
        return builder.build()
    }

    /**
     * Targets the touch-reader settings screen for Datecs touch hardware and the card readers
     * screen otherwise. Returns null, which leaves the notification with no tap action, when that
     * activity does not resolve or the package has no launch intent.
     */
    private fun createContentIntent(): PendingIntent? {
        val intent = Intent()
        intent.component = ComponentName(
            context.applicationContext,
            if (datecsInfo.isDatecsReaderTouchHardware) "com.zalsavel.android.sdk.payment.settings.ActivityTouchReaderInfoSettings" else "com.zalsavel.payments.android.ui.readers.CardReadersActivity"
        )

        // resolveActivity returns null when no activity matches the explicit component.
        val canLaunch = context.packageManager.resolveActivity(intent, 0) != null
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)
        return if (canLaunch && launcher != null) {
            UpdateNotificationActivity.newIntent(context, intent, launcher).let {
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Request code 0 and flags 0 are used on every call, so an equal existing
                // PendingIntent is returned as it is.
                PendingIntent.getActivity(context, 0, it, 0, null)
            }
        } else {
            null
        }
    }

    private fun createRebootingNotification() =
        buildNotification {
            applyRebootingStyle(it)
        }

    private fun createProgressNotification(progress: Int) =
        buildNotification {
            applyProgressStyle(it, progress)
        }

    @TargetApi(Build.VERSION_CODES.O)
    private fun ensureNotificationChannel() {
        // Channels exist only from Oreo on. The lookup by id keeps a second factory from creating
        // the channel again.
        if (Platform.version.isAtLeast(AndroidVersion.Oreo).not()) return
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).run {
            if (getNotificationChannel("zalsaVel-Reader-Update-Channel-Id") != null) return
            val channel = NotificationChannel("zalsaVel-Reader-Update-Channel-Id", context.getString(R.string.reader_update_notification_info_channel), NotificationManager.IMPORTANCE_LOW).apply {
                setShowBadge(false)
            }
            createNotificationChannel(channel)
        }
    }

    private fun applyDoneStyle(builder: Notification.Builder) {
        builder.apply {
            setContentTitle(context.getString(R.string.reader_update_done_title))
            setContentText(context.getString(R.string.reader_update_notification_description_done))
            setSmallIcon(R.drawable.reader_update_notification_icon_1)
            // The done notification auto-cancels on tap and is not ongoing, unlike the two
            // in-progress styles.
            setAutoCancel(true)
            setOngoing(false)
        }
    }

    private fun applyRebootingStyle(builder: Notification.Builder) {
        builder.apply {
            setContentTitle(context.getString(R.string.reader_update_notification_title_progress))
            setContentText(context.getString(R.string.reader_update_notification_reader_restarting))
            setSmallIcon(R.drawable.reader_update_notification_icon_1)
            // The bar is indeterminate, so the value 50 is not drawn as a position.
            setProgress(100, 50, true)
            // Uses the same sort key as the progress style.
            setSortKeyCompat("zalsaVel-Reader-Update-Tag", platformVersion)
            setAutoCancel(false)
            setOngoing(true)
        }
    }

    private fun applyProgressStyle(builder: Notification.Builder, progress: Int) {
        builder.run {
            setContentTitle(context.getString(R.string.reader_update_notification_title_progress))
            setContentText(context.getString(R.string.reader_update_notification_percentage, progress))
            setSmallIcon(R.drawable.reader_update_notification_icon)
            // Max is 100 and progress is used as given, so callers are expected to pass 0..100.
            // For example, 40 fills the bar to 40% and is also formatted into the text.
            setProgress(100, progress, false)
            setSortKeyCompat("zalsaVel-Reader-Update-Tag", platformVersion)
            setAutoCancel(false)
            setOngoing(true)
        }
    }

    /**
     * build() returns the same prebuilt Notification on every call.
     */
    private class NotificationBuilderImpl(private val notification: Notification) : NotificationBuilder {
        override fun build() = notification
    }
}
