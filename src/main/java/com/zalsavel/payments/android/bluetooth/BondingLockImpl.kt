/*
 * Blocks a caller until the given device is bonded, the controller turns disabled or stopped, or a
 * timeout passes. bond() marks the attempt, observes controller state on the events loop and waits
 * on a condition. Observer handlers and onBondStateChanged update the stage under the same lock
 * and wake the waiter. Only one attempt may run at a time. Every exit detaches the observer, sends
 * Bonded to the controller and resets the stage to IDLE.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth.State
import com.zalsavel.payments.android.bluetooth.BluetoothController.Action
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class BondingLockImpl(
        private val controller: BluetoothController,
        private val eventsLoop: EventsLoop,
        private val device: BluetoothDevice) : BondingLock {

    private companion object {
        private const val IDLE = 0
        private const val BONDING = 1
        private const val FAILED = 3
    }

    private val lock = ReentrantLock()
    private val stateChanged = lock.newCondition()

    private var stage = IDLE

    override fun bond(timeout: Long, timeUnit: TimeUnit): Boolean = lock.withLock {
        // A second caller blocks on the lock until await() releases it, then sees BONDING and
        // throws here, because both attempts would share the single stage field.
        if (stage != IDLE) throw AssertionError("Nested bond attempt")
        stage = BONDING

        controller.state
                .addObserver(stateObserver, eventsLoop)
        try {
            // A bonded wake-up from onBondStateChanged leaves stage at BONDING and returns true.
            if (!stateChanged.await(timeout, timeUnit)) return false

            if (stage == FAILED) throw IOException("Failed to switch to bonding state")

            return true
        } catch (error: InterruptedException) {
            throw IOException(error)
        } finally {
            controller.state
                    .removeObserver(stateObserver)

            controller.action(Action.Bonded(device.address))

            stage = IDLE
        }
    }

    /**
     * Callbacks run on eventsLoop, and each handler takes the lock itself, which bond() gives up
     * while it waits in await().
     */
    private val stateObserver = object : StateObserver<State> {
        override fun onNext(state: State) {
            when (state) {
                is State.Disabled -> failBonding()
                is State.Stopped -> stopBonding()
                is State.Working -> requestBond()
                is State.Bonding -> handleBonding(state)
                else -> Unit
            }
        }
    }

    private fun failBonding(): Unit = lock.withLock {
        if (stage != BONDING) return

        stage = FAILED

        stateChanged.signalAll()
    }

    private fun stopBonding(): Unit = lock.withLock {
        if (stage != BONDING) return

        stage = FAILED

        stateChanged.signalAll()
    }

    private fun requestBond() {
        controller.action(Action.Bond(device.address, this))
    }

    private fun handleBonding(bonding: State.Bonding) {
        if (bonding.address != device.address) return

        lock.withLock {
            if (stage != BONDING) return

            // An already bonded device finishes at once. A device with no bond gets createBond(),
            // and a false return fails the attempt. Otherwise the result arrives through
            // onBondStateChanged.
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                stage = IDLE
                stateChanged.signalAll()
            } else if (device.bondState == BluetoothDevice.BOND_NONE && !device.createBond()) {
                stage = FAILED
                stateChanged.signalAll()
            }
        }
    }

    override fun onBondStateChanged(state: Int) {
        // BOND_BONDING is an interim value. Only BOND_NONE, which fails the attempt, or a final
        // bonded value wakes the waiter.
        if (state == BluetoothDevice.BOND_BONDING) return

        lock.withLock {
            if (stage != BONDING) return

            if (state == BluetoothDevice.BOND_NONE) stage = FAILED

            stateChanged.signalAll()
        }
    }
}
