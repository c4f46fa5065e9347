/*
 * Opens one RFCOMM connection per characteristic on first use, through an insecure socket for its
 * UUID, and hands its input and output streams to readers and writers. The connection reports when
 * it is established and when it closes, and these callbacks record when the link dropped. Before
 * reconnecting, canTryConnect waits if the last drop was less than ten seconds ago. close marks
 * the object destroyed, after which new readers or writers fail.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ClassicCharacteristicImpl(
        private val device: BluetoothDevice,
        override val uuid: UUID,
        private val connectionLock: ConnectionLock
) : ClassicCharacteristic {

    private val logger: Log = Log.bluetoothClassicCharacteristic.get(device.address)
    private val lock = ReentrantLock()
    private val linkClosed = lock.newCondition()
    @Volatile private var isDestroyed = false
    /**
     * Elapsed-realtime milliseconds of the first drop since the last good connection; 0 means no
     * pending drop.
     */
    private var lastLinkDropTime = 0L
    private var _connection: CharacteristicStreams? = null

    override fun newReader(): CharacteristicValueReader {
        return getConnection().inputStream
    }

    override fun newWriter(): CharacteristicValueWriter {
        return getConnection().outputStream
    }

    override fun onLinkStateChanged(state: Int) {
        logger.d("onLinkStateChanged() state: $state")
        when (state) {
            // link closed
            2 -> {
                // Only state 2 is handled: clearing the drop time lets the next canTryConnect pass
                // at once, and the signal wakes any caller waiting in it.
                lock.withLock {
                    lastLinkDropTime = 0
                    linkClosed.signalAll()
                }
            }
        }
    }

    override fun close() {
        lock.withLock {
            isDestroyed = true
            _connection?.close()
            _connection = null
            // Wakes callers waiting in canTryConnect so that they stop waiting.
            linkClosed.signalAll()
        }
    }

    private fun getConnection(): CharacteristicStreams {
        // Checked without the lock for a fast failure, then checked again under it.
        if (isDestroyed) {
            throw IOException("Connection is already destroyed")
        }
        lock.withLock {
            if (isDestroyed) {
                throw IOException("Connection is already destroyed")
            }
            var connection = _connection
            if (connection == null) {
                connection = BluetoothClassicConnection(
                        connectionLock,
                        device.name ?: device.address,
                        device.createInsecureRfcommSocketToServiceRecord(uuid),
                        this::onConnectionEstablished,
                        this::onConnectionClosed,
                        this::canTryConnect,
                        logger
                )
                _connection = connection
            }
            return connection
        }
    }

    private fun onConnectionClosed() = lock.withLock {
        // Keeps the earliest drop time, so repeated closes do not extend the wait. Clearing the
        // connection makes the next reader or writer open a new one.
        if (lastLinkDropTime == 0L) {
            lastLinkDropTime = SystemClock.elapsedRealtime()
            logger.d("Connection closed. Set last time to $lastLinkDropTime")
        }
        _connection = null
    }

    private fun onConnectionEstablished() = lock.withLock { lastLinkDropTime = 0 }

    private fun canTryConnect(): Boolean = lock.withLock {
        // Example: a drop at 50000 ms checked at 53000 ms gives 3000, which is not over 10000, so
        // it waits up to 10 s and returns false if neither a link-closed signal nor close arrives;
        // checked at 61000 ms, it returns true at once.
        if (SystemClock.elapsedRealtime() - lastLinkDropTime > TimeUnit.SECONDS.toMillis(10L)) {
            true
        } else {
            linkClosed.await(10L, TimeUnit.SECONDS)
        }
    }
}
