/*
 * Shares one low energy scan among many scanners and fans its results out to each. Controller
 * state updates, newScanner and close all act on eventsLoop, where they move scannerState among
 * DETACHED, ATTACHED and LIVE through the subclass's startScanner and stopScanner. Scan results go
 * into a shared list under lock and signal newItem; each SessionScanner waits on that condition
 * and reads the list with its own cursor. Stopping the scan replaces session, which ends every
 * scanner made before it.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BluetoothScanner
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ScanEvent
import com.zalsavel.payments.android.bluetooth.ScanEventType
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

private const val DETACHED = 0
private const val ATTACHED = 1
private const val LIVE = 2

internal abstract class BleScannerImpl(private val bluetooth: BluetoothController,
                                       private val eventsLoop: EventsLoop,
                                       private val clock: PlatformClock) : BluetoothScannerHelper {

    /**
     * Only touched by code running on eventsLoop, so it needs no lock; the same holds for filters
     * and hasHardwareFilter.
     */
    private var scannerState = DETACHED // 0 - detached, 1 - attached, 2 - live
    @Volatile
    private var session: Int = clock.getTimeNanos().toInt()
    @Volatile
    private var isBluetoothDisabled: Boolean = false
    /**
     * True when the running scan got the single filter, so adding a second filter forces an
     * unfiltered restart.
     */
    private var hasHardwareFilter: Boolean = false

    private val lock = ReentrantLock()
    private val newItem = lock.newCondition()
    /**
     * Holds at most one device event per address, newest last; guarded by lock and read by every
     * scanner.
     */
    private val events = mutableListOf<BleScanEvent>()
    private val filters = mutableListOf<ScannerSettings>()

    init {
        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {
            override fun onNext(state: Bluetooth.State) {
                when (state as Bluetooth.State) {
                    is Bluetooth.State.Working -> onWorking()
                    is Bluetooth.State.LowEnergyScanning -> onStartScan()
                    is Bluetooth.State.StoppingLowEnergyScan -> onStopScan()
                    is Bluetooth.State.Disabled -> onDisabled()
                    else -> Unit
                }
            }
        }, eventsLoop)
    }

    /**
     * The session is taken before addFilter runs on eventsLoop, so a stop handled in between
     * leaves this scanner already ended.
     */
    override fun newScanner(filter: ScannerSettings): BluetoothScanner {
        val scanner = SessionScanner(filter, session)
        eventsLoop.post {
            addFilter(filter)
        }
        return scanner
    }

    private fun onWorking() {
        isBluetoothDisabled = false
    }

    private fun onDisabled() {
        isBluetoothDisabled = true
        onStopScan()
    }

    /**
     * From ATTACHED the scan is still running and just becomes LIVE again. From DETACHED a
     * hardware filter is passed only when exactly one filter is registered: one open scanner gets
     * its settings, two get an unfiltered scan.
     */
    private fun onStartScan() {
        if (scannerState == LIVE) return
        if (scannerState == ATTACHED) {
            scannerState = LIVE
            return
        }
        val filter = if (filters.size == 1) filters.first() else null
        if (startScanner(filter)) {
            scannerState = LIVE
            hasHardwareFilter = filter != null
        } else {
            Log.bluetoothScanner.e("Failed to start low energy scanning")
            onStopBleScanning()
        }
    }

    /**
     * Ignored unless LIVE; drops all filters, then tears down and ends the session.
     */
    private fun onStopScan() {
        if (scannerState < LIVE) return
        scannerState = ATTACHED
        filters.clear()
        onStopBleScanning()
    }

    /**
     * A hardware-filtered scan can't serve a second filter, and an ATTACHED scan is still running
     * during the stop delay, so both restart unfiltered; if that restart fails, everything is torn
     * down.
     */
    internal fun addFilter(filter: ScannerSettings) {
        filters += filter
        if ((scannerState == LIVE && hasHardwareFilter) || scannerState == ATTACHED) {
            // Filter changed, restart
            stopScanner()
            if (startScanner(null)) {
                hasHardwareFilter = false
            } else {
                scannerState = DETACHED
                onStopBleScanning()
            }
        } else {
            bluetooth.action(BluetoothController.Action.StartLowEnergyScan)
        }
    }

    /**
     * Removing the last filter keeps the scan running as ATTACHED for 800 ms, so a scanner opened
     * soon after reuses it; the delayed task stops it only if filters are still empty and the
     * state is still ATTACHED, else it returns to LIVE.
     */
    internal fun removeFilter(filter: ScannerSettings) {
        filters -= filter
        if (!filters.isEmpty()) {
            return
        }
        if (scannerState == LIVE) {
            scannerState = ATTACHED
            eventsLoop.schedule("ble-scanner-stop", 800, TimeUnit.MILLISECONDS) {
                if (filters.isEmpty()) {
                    if (scannerState == ATTACHED) {
                        onStopBleScanning()
                    }
                } else {
                    scannerState = LIVE
                }
            }
        }
    }

    /**
     * The new session plus signalAll wakes every waiting scanner, which sees its sessionId differ
     * and returns null; clearing events keeps old results from later scanners.
     */
    private fun onStopBleScanning() {
        if (scannerState != DETACHED) {
            stopScanner()
        }
        scannerState = DETACHED
        session = clock.getTimeNanos().toInt()
        lock.withLock {
            events.clear()
            newItem.signalAll()
        }
        bluetooth.action(BluetoothController.Action.StopLowEnergyScan)
    }

    internal abstract fun startScanner(filter: ScannerSettings?): Boolean

    internal abstract fun stopScanner()

    /**
     * Results arrive only through the onBle methods below; these two throw AssertionError if
     * called.
     */
    override fun onDeviceFound(device: BluetoothDevice, rssi: Short) {
        throw AssertionError("Should never be called")
    }

    override fun onScanStopped() {
        throw AssertionError("Should never be called")
    }

    /**
     * The older event for the same address is dropped first, so each device keeps only its latest
     * state. Always returns true.
     */
    internal fun onBleDeviceFound(scanResult: ScanResult): Boolean {
        lock.withLock {
            events.retainAll { it.event?.item?.address != scanResult.address }
            events.add(BleScanEvent(SystemClock.elapsedRealtime(), ScanEvent(ScanEventType.DeviceFound, scanResult)))
            newItem.signalAll()
        }
        return true
    }

    internal fun onBleDeviceLost(scanResult: ScanResult): Boolean {
        lock.withLock {
            events.retainAll { it.event?.item?.address != scanResult.address }
            events.add(BleScanEvent(SystemClock.elapsedRealtime(), ScanEvent(ScanEventType.DeviceLost, scanResult)))
            newItem.signalAll()
        }
        return true
    }

    /**
     * A failure replaces everything queued; a scanner that reaches this entry gets an IOException.
     */
    internal fun onBleScanFailed(exception: Exception): Boolean {
        lock.withLock {
            events.clear()
            events.add(BleScanEvent(SystemClock.elapsedRealtime(), null, exception))
            newItem.signalAll()
        }
        return true
    }

    /**
     * index is a cursor into the shared list and lastConsumed the entry it last passed;
     * lastEventTime with lastAddress mark the last event returned, used to skip repeats.
     */
    private inner class SessionScanner(private val filter: ScannerSettings,
                                       private val sessionId: Int) : BluetoothScanner {

        private var lastEventTime: Long = Long.MIN_VALUE
        private var lastAddress: String? = null
        private var closed: Boolean = false
        /**
         * Int.MAX_VALUE means no position, so the next poll picks its start by timestamp.
         */
        private var index = Int.MAX_VALUE
        private var lastConsumed: BleScanEvent? = null

        override fun next(): ScanEvent? = pollEvent(0L)

        override fun next(timeout: Long, timeUnit: TimeUnit): ScanEvent? = pollEvent(timeUnit.toNanos(timeout))

        private fun pollEvent(timeoutNanos: Long): ScanEvent? {
            if (isBluetoothDisabled) {
                Log.bluetoothScanner.d("Bluetooth disabled, ignoring scan attempt")
                return null
            }
            var timeout = timeoutNanos
            lock.withLock {
                while (!closed && session == sessionId) {
                    if (!events.isEmpty()) {
                        // Entries removed before the index shift the list down, so the index
                        // follows the last consumed event to where it now sits.
                        if (index in 1..events.size && events[index - 1] !== lastConsumed) {
                            index = events.indexOfFirst { it === lastConsumed } + 1
                            if (index == 0) index = Int.MAX_VALUE
                        }
                        // Start at the newest entry and step back to the last one not newer than
                        // lastEventTime. Example: timestamps 100, 200, 300 with lastEventTime 200
                        // give index 1; a new scanner with Long.MIN_VALUE goes back to 0 and
                        // replays every retained event.
                        if (index >= events.size) {
                            index = events.size - 1
                            while (index > 0 && events[index].timestamp > lastEventTime) {
                                index -= 1
                            }
                        }
                        while (index < events.size) {
                            val bleEvent = events[index++]
                            lastConsumed = bleEvent
                            if (bleEvent.exception != null) throw IOException("Scan attempt failed", bleEvent.exception)
                            val event = bleEvent.event ?: continue
                            // An entry equal to the last returned event in both timestamp and
                            // address is skipped, as the timestamp search can land on it again.
                            if (filter.match(event.item) &&
                                    ((lastEventTime != bleEvent.timestamp) ||
                                            (lastAddress != event.item?.address))) {
                                lastEventTime = bleEvent.timestamp
                                lastAddress = event.item?.address
                                return event
                            }
                        }
                    }
                    // A zero timeout waits without limit; otherwise awaitNanos returns the time
                    // left, and once that falls below zero the poll throws TimeoutException.
                    if (timeoutNanos == 0L) {
                        newItem.await()
                    } else if (timeout < 0) {
                        throw TimeoutException()
                    } else {
                        timeout = newItem.awaitNanos(timeout)
                    }
                }
            }
            return null
        }

        /**
         * Only the first call counts: it wakes waiting polls, which then return null, and posts
         * the filter removal to eventsLoop.
         */
        override fun close() {
            lock.withLock {
                if (!closed) {
                    closed = true
                    newItem.signalAll()
                } else {
                    return
                }
            }
            eventsLoop.post {
                removeFilter(filter)
            }
        }

    }

}
