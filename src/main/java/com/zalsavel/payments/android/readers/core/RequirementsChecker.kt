/*
 * Exposes an observable State that is either Granted or Denied, with Denied listing the
 * requirements still missing. create builds the implementation, which watches auth user config,
 * location and Bluetooth on the given events loop.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo

interface RequirementsChecker {

    sealed class State {

        object Granted : State()

        /**
         * The list holds only the requirements that are currently unmet.
         */
        class Denied(val requirements: List<Requirement>) : State()
    }

    val state: com.zalsavel.android.commons.state.State<State>

    companion object {

        fun create(
            zalsaVelAuth: ZalsaVelAuth,
            locationInfo: LocationInfo,
            bluetooth: Bluetooth,
            eventsLoop: EventsLoop
        ): RequirementsChecker {
            return RequirementsCheckerImpl(zalsaVelAuth, locationInfo, bluetooth, eventsLoop)
        }
    }
}
