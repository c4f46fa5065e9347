/*
 * Keeps the binding to the notification service as a small state machine and serves as its
 * ServiceConnection. Publish and Unpublish from callers, and the connection callbacks posted onto
 * the events loop, all go through action. action reduces the Disconnected, Connecting and
 * Connected states, and mutate then binds, unbinds or forwards the newest builder to the service
 * link.
 */
package com.zalsavel.payments.android.readers.update

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.update.UpdateNotificationServiceLinker.Action

internal class UpdateNotificationServiceLinkerImpl(
    private val context: ContextWrapper,
    private val eventsLoop: EventsLoop
) :
        ServiceConnection, UpdateNotificationServiceLinker {

    private val state = MutableState.create<State>(State.Disconnected, ::mutate)

    override fun onServiceDisconnected(name: ComponentName?) {
        eventsLoop.post {
            action(Action.Disconnected)
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        eventsLoop.post {
            val link = binder as UpdateNotificationServiceLink
            action(Action.Connected(link))
        }
    }

    override fun action(action: Action) {
        state.update { reduce(it, action) }
    }

    internal fun reduce(state: State, action: Action): State = when (state) {
        is State.Disconnected -> reduce(state, action)
        is State.Connecting -> reduce(state, action)
        is State.Connected -> reduce(state, action)
    }

    private fun reduce(state: State.Disconnected, action: Action): State = when (action) {
        is Action.Publish -> State.Connecting(action.notification)
        is Action.Unpublish -> state
        is Action.Connected -> state
        is Action.Disconnected -> state
    }

    /**
     * Example: Publish(A) from Disconnected gives Connecting(A) and one bindService. Publish(B)
     * during connection only swaps to Connecting(B). Connected(link) then gives Connected(B,
     * link), and B is sent to the service.
     */
    private fun reduce(state: State.Connecting, action: Action): State = when (action) {
        is Action.Publish -> State.Connecting(action.notification)
        is Action.Unpublish -> State.Disconnected
        is Action.Connected -> State.Connected(state.notification, action.link)
        is Action.Disconnected -> State.Disconnected
    }

    /**
     * Publishing while connected keeps the link and forwards the new builder at once. A second
     * Connected event in this state throws AssertionError.
     */
    private fun reduce(state: State.Connected, action: Action): State = when (action) {
        is Action.Publish -> State.Connected(action.notification, state.link)
        is Action.Unpublish -> State.Disconnected
        is Action.Connected -> throw AssertionError()
        is Action.Disconnected -> State.Disconnected
    }

    internal fun mutate(old: State, state: State) {
        // Binds only on entering Connecting, so repeated Publish calls before the connection
        // completes bind once.
        if (old !is State.Connecting && state is State.Connecting) {
            context.bindService(this)
        }

        // Unbinds whenever Unpublish or a disconnect leaves Connecting or Connected.
        if (old !is State.Disconnected && state is State.Disconnected) {
            context.unbindService(this)
        }

        // Runs for every new Connected state, both on connection and on each later Publish.
        if (state is State.Connected) {
            with(state) {
                link.bindNotification(notification)
            }
        }
    }

    sealed class State {
        object Disconnected : State()
        class Connecting(val notification: NotificationBuilder) : State()
        class Connected(val notification: NotificationBuilder, val link: UpdateNotificationServiceLink) : State()
    }
}
