/*
 * Entry point for publishing or withdrawing an update notification through the bound service. The
 * factory wraps the Context in ServiceContextWrapper and returns the Impl, and every input,
 * connection events included, arrives as an Action.
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop

internal interface UpdateNotificationServiceLinker {
    sealed class Action {
        class Publish(val notification: NotificationBuilder) : Action()
        object Unpublish : Action()
        class Connected(val link: UpdateNotificationServiceLink) : Action()
        object Disconnected : Action()
    }

    companion object {
        operator fun invoke(
            context: Context,
            eventsLoop: EventsLoop
        ): UpdateNotificationServiceLinker {
            return UpdateNotificationServiceLinkerImpl(ServiceContextWrapper(context), eventsLoop)
        }
    }

    fun action(action: Action)
}
