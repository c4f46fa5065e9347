/*
 * Runs syncUserConfig on the background loop every six hours and reschedules itself after each
 * run.
 */
package com.zalsavel.android.auth.sync

import android.content.Context
import com.zalsavel.android.auth.ZalsaVelAuthInternal
import com.zalsavel.android.auth.nullableServiceLocator
import com.zalsavel.android.commons.thread.EventsLoop
import java.util.concurrent.TimeUnit

/**
 * Keeps the cached user configuration fresh: while the process lives, the auth instance in the
 * service locator syncs it every [SYNC_INTERVAL_HOURS] hours.
 */
internal class SyncManager(context: Context, private val loop: EventsLoop = EventsLoop.background) {

    private val auth: ZalsaVelAuthInternal? by nullableServiceLocator()

    fun scheduleSync() {
        // Cancelling first leaves at most one pending task under TAG, however often scheduleSync
        // is called.
        loop.cancel(TAG)
        loop.schedule(TAG, SYNC_INTERVAL_HOURS, TimeUnit.HOURS) {
            // With no auth in the locator, or no user logged in, the run does nothing but still
            // reschedules.
            auth?.takeIf { it.isLoggedIn }?.syncUserConfig()
            scheduleSync()
        }
    }

    companion object {
        private const val TAG = "zalsavel-auth-sync"
        const val SYNC_INTERVAL_HOURS = 6L
    }
}
