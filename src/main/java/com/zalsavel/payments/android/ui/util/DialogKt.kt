/*
 * Shows the dialog only when the activity can still host it and it isn't already showing, so a
 * late call neither adds a second dialog nor shows one over a finished activity.
 */
@file:JvmName("DialogKt")

package com.zalsavel.payments.android.ui.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Shows the dialog over [activity] unless the activity is going away or it is already showing.
 */
fun AlertDialog.show(activity: Activity) {
    if (activity.isFinishing || activity.isDestroyed || isShowing) return
    show()
}
