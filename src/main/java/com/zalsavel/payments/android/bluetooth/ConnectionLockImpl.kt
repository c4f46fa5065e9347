/*
 * Holds a caller until the controller reports it is connecting to the given address, turns
 * disabled or stopped, or a timeout passes. lock() switches to CONNECTING, observes controller
 * state on the events loop and waits. Handlers move the state to SUCCEED or FAILED under the same
 * lock and signal the waiter. After a successful lock() the state stays SUCCEED until unlock()
 * sends Connected and returns to IDLE, so unlock() must come before the next lock().
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth.State
import com.zalsavel.payments.android.bluetooth.BluetoothController.Action
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ConnectionLockImpl(
        private val address: String,
        private val controller: BluetoothController,
        private val eventsLoop: EventsLoop) : ConnectionLock {

    private companion object {
        private const val IDLE = 0
        private const val CONNECTING = 1
        private const val SUCCEED = 2
        private const val FAILED = 3
    }

    private val lock = ReentrantLock()
    private val stateChanged = lock.newCondition()

    private var state = IDLE

    override fun lock(timeout: Long, timeUnit: TimeUnit): Boolean = lock.withLock {
        if (state != IDLE) throw AssertionError("Nested lock attempt")
        state = CONNECTING

        controller.state
                .addObserver(stateObserver, eventsLoop)
        try {
            // Timeout and failure reset to IDLE here. Success is reset only by unlock().
            if (!stateChanged.await(timeout, timeUnit)) {
                state = IDLE
                return false
            }

            if (state == FAILED) {
                state = IDLE
                throw IOException("Failed to switch to connecting state")
            }

            return true
        } catch (error: InterruptedException) {
            throw IOException(error)
        } finally {
            controller.state
                    .removeObserver(stateObserver)

            Log.bluetooth.d("Connection locker unlocked")
        }
    }

    override fun unlock() = lock.withLock {
        if (state == SUCCEED) {
            controller.action(Action.Connected(address))
        }

        state = IDLE
    }

    private val stateObserver = object : StateObserver<State> {
        override fun onNext(state: State) {
            when(state) {
                is State.Disabled -> failConnecting()
                is State.Stopped -> stopConnecting()
                is State.Connecting -> handleConnecting(state)
                is State.Working -> requestConnect()
                else -> Unit
            }
        }
    }

    private fun failConnecting(): Unit = lock.withLock {
        if (state != CONNECTING) return

        state = FAILED
        // signal() is enough because the nested-lock check means at most one thread waits on this
        // condition.
        stateChanged.signal()
    }

    private fun stopConnecting(): Unit = lock.withLock {
        if (state != CONNECTING) return

        state = FAILED
        stateChanged.signal()
    }

    private fun handleConnecting(connecting: State.Connecting) {
        // A connecting state for another address is ignored, and the waiter keeps waiting.
        if (connecting.address != address) return

        lock.withLock {
            if (state != CONNECTING) return

            state = SUCCEED
            stateChanged.signal()
        }
    }

    private fun requestConnect() {
        // The state is read under the lock, but the Connect action is sent after the lock is
        // released, so the controller call runs without holding it.
        val connecting = lock.withLock {
            state == CONNECTING
        }

        if (connecting) {
            controller.action(Action.Connect(address))
        }
    }
}
