/*
 * Reduces update-notification observations into one notification state and publishes it. Each
 * observation arrives on the event loop through onNext, reduce computes the next State, and
 * MutableState passes the old and new values to mutate, which asks the linker to publish or
 * unpublish only when the result changes.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

internal class UpdateNotificationManagerImpl(private val factory: NotificationFactory, private val manager: NotificationManagerWrapper, private val linker: UpdateNotificationServiceLinker, observer: UpdateNotificationStateObserver, eventsLoop: EventsLoop): StateObserver<UpdateNotificationStateObserver.State>,
    UpdateNotificationManager {
    /**
     * mutate is the change callback and receives both the previous and the new value.
     */
    override val state = MutableState.create<UpdateNotificationManager.State>(UpdateNotificationManager.State.Inactive, ::mutate)

    init {
        observer.state.addObserver(this, eventsLoop)
    }

    override fun onNext(observed: UpdateNotificationStateObserver.State) {
        state.update { value -> this.reduce(value, observed) }
    }

    internal fun reduce(current: UpdateNotificationManager.State, observed: UpdateNotificationStateObserver.State): UpdateNotificationManager.State {
        // Any observation other than HasUpdates clears the notification.
        if (observed !is UpdateNotificationStateObserver.State.HasUpdates)
            return UpdateNotificationManager.State.Inactive
        // Keeps following the reader whose tag is already shown. If that reader is gone, or
        // nothing is shown, it falls back to the first entry. first() throws if HasUpdates carries
        // an empty list.
        var observed_ = when (current) {
            is UpdateNotificationManager.State.Active -> observed.notifications.find { it.tag == current.tag }
            is UpdateNotificationManager.State.Inactive -> null
        }
        if (observed_ == null) {
            observed_ = observed.notifications.first()
        }

        return when (observed_) {
            is UpdateNotificationState.InProgress -> UpdateNotificationManager.State.Active(observed_.tag, factory.create(NotificationFactory.Type.ReaderUpdating(observed_.progress)))
            is UpdateNotificationState.Rebooting -> UpdateNotificationManager.State.Active(observed_.tag, factory.create(NotificationFactory.Type.ReaderBooting))
            is UpdateNotificationState.Success -> UpdateNotificationManager.State.Inactive.also { manager.notify(-14125123, factory.create(NotificationFactory.Type.UpdateSuccess)) }
            is UpdateNotificationState.NotUpdating -> throw AssertionError()
        }
    }

    internal fun mutate(current: UpdateNotificationManager.State, newState: UpdateNotificationManager.State) {
        when(newState) {
            is UpdateNotificationManager.State.Active -> {
                // The builders are compared by reference, so a new builder instance is published
                // again even if its content is the same.
                if (current !is UpdateNotificationManager.State.Active || newState.notification !== current.notification)
                    linker.action(UpdateNotificationServiceLinker.Action.Publish(newState.notification))
            }
            is UpdateNotificationManager.State.Inactive -> {
                // Unpublish is sent only when leaving Active, so repeated Inactive results send
                // nothing.
                if (current !is UpdateNotificationManager.State.Inactive)
                    linker.action(UpdateNotificationServiceLinker.Action.Unpublish)
            }
        }
    }

}
