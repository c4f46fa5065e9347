/*
 * Wraps the platform pinpad manager. Opening first powers the pinpad and polls its status until it
 * is ready. It then wraps the returned streams in a socket, whose off listener is built from the
 * context. Locking and unlocking the UI both use the same manager call, with UI_LOCK_OPTION or
 * zero.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context
import com.zalsavel.android.commons.util.PlatformClock
import java.util.concurrent.TimeUnit

internal class PinpadManagerWrapperImpl(
        private val bluepadManager: com.android.pinpad.PinpadManager,
        private val context: Context,
        private val clock: PlatformClock
) : PinpadManagerWrapper {
    override fun openPinpad(timeout: Long, unit: TimeUnit): PinpadSocket? {
        // Either a failed readiness wait or a null port pair from the manager gives a null socket.
        return if (setPinpadReady(timeout, unit)) bluepadManager.openPinpad()?.let { ports ->
            PinpadSocketImpl(ports.inputStream, ports.outputStream, ::createPinpadOffListener)
        }
        else null
    }

    private fun createPinpadOffListener(onTurnedOff: () -> Unit): PinpadOffListenerImpl = PinpadOffListenerImpl(context, onTurnedOff)

    // Polls the pinpad until it reports ready or the timeout elapses
    private fun setPinpadReady(timeout: Long, unit: TimeUnit): Boolean {
        val startTime = clock.getTimeMillis()
        val timeoutMs = unit.toMillis(timeout)
        // The sleep per round is capped at PINPAD_INTERVAL_MS. A 200 ms timeout sleeps 200 ms per
        // round, and a 30 s timeout sleeps 500 ms per round.
        val interval = if (timeoutMs < PINPAD_INTERVAL_MS) timeoutMs else PINPAD_INTERVAL_MS

        // turnOn is repeated on every round. The deadline is checked only after a sleep and a
        // status read, so at least one round always runs and the total wait can pass the timeout
        // by about one interval.
        while (true) {
            bluepadManager.turnOn()
            Thread.sleep(interval)
            val status = bluepadManager.status
            // 1 means the pinpad is ready
            if (status == 1) return true
            val currentTime = clock.getTimeMillis()
            if (currentTime - startTime > timeoutMs) return false
        }
    }

    override fun lockUi() {
        bluepadManager.lockUiInTransaction(UI_LOCK_OPTION)
    }

    /**
     * Passes zero where lockUi passes UI_LOCK_OPTION.
     */
    override fun unlockUi() {
        bluepadManager.lockUiInTransaction(0)
    }
}
