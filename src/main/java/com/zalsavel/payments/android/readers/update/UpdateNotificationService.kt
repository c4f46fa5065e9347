/*
 * Bound service that limits how often the foreground notification is refreshed. Clients call
 * bindNotification through the binder, which posts a Schedule action onto the main events loop. A
 * reducer moves between Ready, Scheduled and Destroyed. On each transition, mutate starts a
 * delayed Done task, puts the stored notification in the foreground, or cancels the task.
 * Destroyed is terminal.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import java.util.concurrent.TimeUnit

private const val NOTIFICATION_ID = -1231646415
private const val NOTIFICATION_UPDATE_RATE_SEC = 2L
private const val NOTIFICATION_UPDATE_TAG = "UpdateNotificationService-task"

internal class UpdateNotificationService : Service(), UpdateNotificationServiceLink {

    private val eventsLoop: EventsLoop = EventsLoop.main
    /**
     * Delegates the link interface to this service, so a client holding the IBinder calls straight
     * into bindNotification.
     */
    private val binder =
            object : Binder(), UpdateNotificationServiceLink by this {}

    private val state = MutableState.create<State>(State.Ready, ::mutate)

    override fun bindNotification(builder: NotificationBuilder) {
        // The notification is built and the state reduced on the events loop, the same loop that
        // later runs the delayed Done task.
        eventsLoop.post {
            action(Action.Schedule(builder.build()))
        }
    }

    override fun onDestroy() {
        action(Action.Destroy)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = binder

    private fun action(action: Action) {
        state.update {
            reduce(it, action)
        }
    }

    private fun reduce(state: State, action: Action): State = when (state) {
        is State.Ready -> reduce(state, action)
        is State.Scheduled -> reduce(state, action)
        is State.Destroyed -> reduce(state, action)
    }

    private fun reduce(state: State.Ready, action: Action): State = when (action) {
        is Action.Done -> state
        is Action.Schedule -> State.Scheduled(action.notification)
        is Action.Destroy -> State.Destroyed
    }

    private fun reduce(state: State.Scheduled, action: Action): State = when (action) {
        is Action.Done -> State.Ready
        is Action.Schedule -> State.Scheduled(action.notification)
        is Action.Destroy -> State.Destroyed
    }

    /**
     * Destroyed ignores every action, so a Done or Schedule that arrives after onDestroy has no
     * effect.
     */
    private fun reduce(state: State.Destroyed, action: Action): State = state

    // The latest scheduled notification is shown in the foreground once the update delay has passed
    private fun mutate(old: State, state: State) {
        // The timer starts only when the state enters Scheduled. A second Schedule within the two
        // seconds replaces the notification without restarting the timer, so the foreground
        // notification changes at most about once every two seconds.
        if (old !is State.Scheduled && state is State.Scheduled) {
            eventsLoop.schedule(NOTIFICATION_UPDATE_TAG, NOTIFICATION_UPDATE_RATE_SEC, TimeUnit.SECONDS) {
                action(Action.Done)
            }
        }

        // The notification is taken from the old state because Ready carries none.
        if (old is State.Scheduled && state is State.Ready) {
            startForeground(NOTIFICATION_ID, old.notification)
        }

        // Drops a pending Done task so it cannot fire after destruction.
        if (old !is State.Destroyed && state is State.Destroyed) {
            eventsLoop.cancel(NOTIFICATION_UPDATE_TAG)
        }
    }

    private sealed class State {
        object Ready : State()
        class Scheduled(val notification: Notification) : State()
        object Destroyed : State()
    }

    sealed class Action {
        object Done : Action()
        object Destroy : Action()
        class Schedule(val notification: Notification) : Action()
    }
}
