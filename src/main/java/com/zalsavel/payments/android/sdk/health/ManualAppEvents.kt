/*
 * Watches the user configuration state and, for each named event listed in the account's manual
 * app events, sends one report to the health monitor. The names already reported are remembered
 * for the object's lifetime, so new configurations report only names not seen before. start and
 * stop add and remove the observer.
 */
package com.zalsavel.payments.android.sdk.health

import android.content.Context
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver

/**
 * The merchant's account can ask for app events to be reported by hand (its manual app events).
 * Once started, each event the account lists is reported to the health monitor once.
 */
interface ManualAppEvents {

    fun start()

    fun stop()

    companion object {
        fun create(context: Context, userConfigState: State<UserConfig?>, healthMonitor: HealthMonitor): ManualAppEvents =
            ManualAppEventsImpl(userConfigState, healthMonitor)
    }
}

private class ManualAppEventsImpl(
    private val userConfigState: State<UserConfig?>,
    private val healthMonitor: HealthMonitor
) : ManualAppEvents {

    /**
     * Never cleared, not even by stop, so stopping and starting again does not repeat a report.
     */
    private val reported = mutableSetOf<String>()

    /**
     * A null configuration or no event list returns at once without marking anything as reported.
     */
    private val observer = StateObserver<UserConfig?> { config ->
        val events = config?.userInfo?.manualAppEvents ?: return@StateObserver
        // The lock makes check-and-report atomic, so two overlapping notifications can't both
        // report one name.
        synchronized(reported) {
            // add is false for a known name, so a later change to an already reported event's
            // value is ignored.
            events.forEach { (name, value) ->
                if (reported.add(name)) healthMonitor.report(name, value)
            }
        }
    }

    override fun start() = userConfigState.addObserver(observer)

    override fun stop() = userConfigState.removeObserver(observer)
}
