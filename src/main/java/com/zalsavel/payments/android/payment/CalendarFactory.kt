/*
 * Produces Calendars in the user's time zone. It observes the user config state and re-reads the
 * zone id on every update, falling back to the device default when the config, its user info or
 * the zone id is null. The observer writes the zone on the given events loop, and the field is
 * volatile so the latest value is visible to whichever thread calls invoke.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal class CalendarFactory(profile: State<UserConfig?>, loop: EventsLoop) : () -> Calendar {

    @Volatile
    private var timeZone: TimeZone = TimeZone.getDefault()

    private val profileObserver = object : StateObserver<UserConfig?> {
        override fun onNext(state: UserConfig?) {
            // An unrecognised id makes TimeZone.getTimeZone return GMT rather than null, so the
            // default is used only when the id itself is missing.
            timeZone = state?.userInfo?.timeZoneId?.let { TimeZone.getTimeZone(it.stringId) } ?: TimeZone.getDefault()
        }
    }

    init {
        // Registering here means updates start flowing as soon as the factory is constructed, and
        // nothing in this class removes the observer.
        profile.addObserver(profileObserver, loop)
    }

    override fun invoke(): Calendar {
        // Each call returns a new Calendar set to the current moment. Locale.US keeps week rules
        // independent of the device locale.
        return Calendar.getInstance(
            timeZone,
            Locale.US,
        )
    }

}
