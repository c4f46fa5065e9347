/*
 * Shares one platform classic discovery among many readers. newScanner counts users and asks the
 * controller to start a classic scan for the first one. Controller state changes arrive on the
 * events loop and start or stop the platform scanner. Found devices go into one lock-guarded list,
 * and each session scanner reads that list in order with its own index, waiting on a condition
 * once it has read everything. Each stop sets a new session value, which ends all open session
 * scanners.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BluetoothScanner
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ScanEvent
import com.zalsavel.payments.android.bluetooth.ScanEventType
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ClassicBluetoothScannerHelperImpl(
        private val bluetooth: BluetoothController,
        private val eventsLoop: EventsLoop,
        private val scanner: PlatformScannerWrapper = BluetoothAdapterScanner(),
        private val clock: PlatformClock = Platform.clock) : BluetoothScannerHelper {

    /**
     * Set and cleared from controller state; while it is true, session scanners return null
     * without waiting.
     */
    @Volatile
    private var isBluetoothDisabled = false

    /**
     * 2 means the platform scanner has been started, 1 means this class stopped it, and 0 means
     * the system reported it stopped; checks test for == 2 or < 2.
     */
    @Volatile
    private var scannerState = 0

    /**
     * Counts open session scanners; the 0-to-1 and 1-to-0 changes start and stop scanning.
     */
    private val users = AtomicInteger()
    private val lock = ReentrantLock()
    private val deviceFound: Condition = lock.newCondition()
    /**
     * Each entry holds either a scan event or an exception that readers rethrow.
     */
    private val devices: ArrayList<ClassicScanEvent> = ArrayList()

    /**
     * Session scanners compare this with their own value; replacing it makes their read loops exit
     * and return null.
     */
    @Volatile
    private var session: Int = clock.getTimeNanos().toInt()

    init {
        // Scanning states drive the platform scanner, and Disabled both sets the flag and stops
        // it.
        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {
            override fun onNext(value: Bluetooth.State) {
                when (value as Bluetooth.State) {
                    is Bluetooth.State.Working -> onWorking()
                    is Bluetooth.State.ClassicScanning -> startScanner()
                    is Bluetooth.State.StoppingClassicScan -> stopScanner()
                    is Bluetooth.State.Disabled -> onDisabled()
                    else -> Unit
                }
            }
        }, eventsLoop)
    }

    override fun newScanner(scannerSettings: ScannerSettings): BluetoothScanner {
        val sessionScanner = SessionScanner(session)
        // Only the first open scanner triggers the start action; later ones join the running scan
        // with the session captured above.
        if (users.incrementAndGet() == 1) bluetooth.action(BluetoothController.Action.StartClassicScan)
        return sessionScanner
    }

    private fun removeUser() {
        // The last close clears the list and stops the platform scanner but keeps the session
        // value.
        if (users.decrementAndGet() == 0) {
            lock.withLock {
                scannerState = 1
                devices.clear()
            }
            scanner.stop()
        }
    }

    private fun onWorking() {
        this.isBluetoothDisabled = false
    }

    private fun onDisabled() {
        this.isBluetoothDisabled = true
        stopScanner()
    }

    override fun onDeviceFound(device: BluetoothDevice, rssi: Short) {
        lock.withLock {
            // Dual-mode devices are added once per address; other device types get a new entry on
            // every report.
            if (device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                if (devices.map { it.event?.item?.address }.contains(device.address)) {
                    return
                }
            }
            devices.add(ClassicScanEvent(ScanEvent(ScanEventType.DeviceFound, ClassicBluetoothScanResult(device, rssi))))
            deviceFound.signalAll()
        }
    }

    override fun onScanStopped() {
        Log.bluetoothScanner.d("Classic bluetooth scanner stopped by system")
        // Users still open while the state is 2 means the system ended discovery by itself, so a
        // restart is tried first.
        if (users.get() != 0 && scannerState == 2) {
            if (scanner.start()) {
                Log.bluetoothScanner.d("Classic bluetooth scanner successfully restarted")
                return
            }
            lock.withLock {
                // If the restart fails, this error entry makes each reader that reaches it throw
                // IOException.
                devices.add(ClassicScanEvent(null, IOException("Can't restart scanning")))
                deviceFound.signalAll()
            }
        }
        // A stop made by this class, or a failed restart, tells the controller the classic scan
        // ended and sets the state to 0.
        bluetooth.action(BluetoothController.Action.StopClassicScan)
        scannerState = 0
        Log.bluetoothScanner.d("Classic bluetooth scanner stopped")
    }

    private fun stopScanner() {
        // Checked outside and again inside the lock so that only one caller performs the stop.
        if (scannerState < 2) {
            return
        }
        lock.withLock {
            if (scannerState < 2) {
                return
            }
            // The new session value plus signalAll releases every waiting reader, and each then
            // returns null.
            session = clock.getTimeNanos().toInt()
            devices.clear()
            deviceFound.signalAll()
            scannerState = 1
        }
        scanner.stop()
    }

    private fun startScanner() {
        if (scannerState == 2) {
            return
        }
        lock.withLock {
            if (scannerState == 2) {
                return
            }
            // Claiming state 2 under the lock ensures that concurrent calls start the platform
            // scanner only once.
            scannerState = 2
        }
        if (scanner.start()) {
            Log.bluetoothScanner.d("Classic bluetooth scanner started")
        } else {
            // On failure the stop action is posted as a later task on the events loop rather than
            // run inside this callback.
            eventsLoop.post { bluetooth.action(BluetoothController.Action.StopClassicScan) }
            Log.bluetoothScanner.d("Can't start classic bluetooth scanner")
        }
    }

    /**
     * Reads the shared list from its own position and stops when it is closed or when the session
     * differs from the one it was created with.
     */
    private inner class SessionScanner(private val sessionId: Int) : BluetoothScanner {
        private var closed = false
        private var deviceIndex = 0

        override fun next(): ScanEvent? {
            return nextEvent(0)
        }

        override fun next(timeout: Long, timeUnit: TimeUnit): ScanEvent? {
            return nextEvent(timeUnit.toNanos(timeout))
        }

        /**
         * A timeout of 0 ns, from next() or from a zero argument, waits with no limit. Otherwise
         * awaitNanos returns the time left: with 1 s and a signal after 600 ms, about 400 ms
         * remain for the next wait, and once the value goes negative a TimeoutException is thrown.
         */
        private fun nextEvent(timeoutNs: Long): ScanEvent? {
            var timeout = timeoutNs
            if (isBluetoothDisabled) {
                Log.bluetoothScanner.d("Bluetooth disabled, ignoring scan attempt")
                return null
            }
            lock.withLock {
                while (!closed && session == sessionId) {
                    if (deviceIndex >= devices.size) {
                        if (timeoutNs == 0L) {
                            deviceFound.await()
                        } else {
                            if (timeout < 0) throw TimeoutException()
                            timeout = deviceFound.awaitNanos(timeout)
                        }
                    } else {
                        // The index moves past an error entry before it is thrown, so the next
                        // call continues with later entries.
                        val entry = devices[deviceIndex++]
                        if (entry.exception != null) {
                            throw IOException("Scan attempt failed", entry.exception)
                        }
                        return entry.event
                    }
                }
            }
            // Reached when Bluetooth is not disabled but the scanner has been closed or its
            // session replaced.
            return null
        }

        override fun close() {
            lock.withLock {
                // A second close is ignored, so the user count drops only once per scanner.
                if (closed) {
                    return
                }
                closed = true
                // Wakes readers of this scanner that are blocked, so they see the closed flag and
                // return null.
                deviceFound.signalAll()
            }
            removeUser()
        }
    }
}
