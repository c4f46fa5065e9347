/*
 * Exposes an observable state of update notifications. Empty means none, and HasUpdates holds the
 * list. The factory passes the ReadersManager and EventsLoop to
 * UpdateNotificationStateObserverImpl.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.manager.ReadersManager

internal interface UpdateNotificationStateObserver {

    /**
     * The fully qualified type separates the commons State holder from the nested State below.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Empty : State()
        class HasUpdates(val notifications: List<UpdateNotificationState>) : State()
    }

    companion object {
        operator fun invoke(readersManager: ReadersManager, eventsLoop: EventsLoop): UpdateNotificationStateObserver {
            return UpdateNotificationStateObserverImpl(readersManager, eventsLoop)
        }
    }
}
