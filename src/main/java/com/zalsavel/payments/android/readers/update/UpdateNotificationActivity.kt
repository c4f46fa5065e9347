/*
 * Acts as an invisible trampoline that is opened from an update notification and immediately
 * starts the reader settings screen. If it is the only activity in its task, it first rebuilds a
 * back stack with the app launch intent beneath settings, so Back returns into the app. It then
 * finishes, leaving no screen of its own.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle

internal class UpdateNotificationActivity : Activity() {
    companion object {
        /**
         * Packs both target intents as extras under the keys that onCreate reads back.
         */
        fun newIntent(context : Context, settingsIntent: Intent, launchIntent : Intent): Intent {
            return Intent(context, UpdateNotificationActivity::class.java).apply {
                putExtra("EXTRA_SETTINGS_INTENT", settingsIntent)
                putExtra("EXTRA_LAUNCH_INTENT", launchIntent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // SINGLE_TOP together with CLEAR_TOP brings forward a settings screen already in the task
        // and clears activities above it, rather than stacking a duplicate.
        val settingsIntent = intent.getParcelableExtra<Intent>("EXTRA_SETTINGS_INTENT")?.apply {
            flags = flags or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }?.apply {
            flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        val launchIntent = intent.getParcelableExtra<Intent>("EXTRA_LAUNCH_INTENT")?.apply {
            flags = flags or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // isTaskRoot is true when nothing sits below this activity, for example when the
        // notification was tapped while the app was not running.
        if (isTaskRoot) {
            TaskStackBuilder.create(this).apply {
                addNextIntent(launchIntent)
                addNextIntent(settingsIntent)
            }.also {
                startActivities(it.intents)
            }
        } else {
            startActivity(settingsIntent)
        }

        // Finishing right away keeps this activity out of the back stack.
        finish()
    }
}
